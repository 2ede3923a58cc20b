package com.jaltalin.common.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jaltalin.common.AppResources;
import com.jaltalin.seri.AppHost;
import com.jaltalin.standin.StandInState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServerStatesTest {

    @Test
    public void explore() throws Exception {
        StandInState server = AppHost.server();
        server.setMaintenance("Down for maintenance", "Back at noon", 1000, 2000);
        ActivityController<Activity> home = AppHost.launch();
        final AppCompatActivity a = (AppCompatActivity) home.get();
        AppHost.idleFor(1500);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        View t = a.findViewById(AppResources.id.tv_maintenance_title);
        System.out.println("TITLE " + (t == null ? null : ((TextView) t).getText()));
        System.out.println("NEXT " + shadowOf(a).getNextStartedActivity());
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (i.tag.contains("Debug") || i.tag.contains("Crash")) System.out.println("LOG " + i.tag + " " + i.msg + " " + i.throwable);
        home.pause().stop().destroy();
    }
}
