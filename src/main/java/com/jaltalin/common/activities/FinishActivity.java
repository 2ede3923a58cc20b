/*
 * Last screen of the exit path: when it is opened with the EXIT extra by exitApp, onResume
 * finishes the task's activities and then kills the app process.
 */
package com.jaltalin.common.activities;

import android.os.Process;

public class FinishActivity extends BaseActivity {

    @Override
    protected void onResume() {
        setScreenName("Finish");

        super.onResume();

        if (isExiting()) {
            finishAffinity();
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFinishRequest(String text, boolean forceFinish) {
    }
}
