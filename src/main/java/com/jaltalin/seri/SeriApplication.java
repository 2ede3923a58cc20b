package com.jaltalin.seri;

import com.jaltalin.common.BaseApplication;

/**
 * Custom base application override class.
 * <p/>
 * Whenever your application is going to be started, this is the first running code implementation.
 *
 */
public class SeriApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Any app setup belongs after the base onCreate.
        super.onCreate();
    }

}
