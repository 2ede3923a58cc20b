package com.jaltalin.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.common.AppResources;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.LocationHelper;

public class LocationBroadcastReceiver extends BroadcastReceiver
{
    private BaseActivity activity;

    public LocationBroadcastReceiver(BaseActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The system needs this constructor when it creates the receiver itself. The activity then
     * stays null and is passed to requestLocation as null.
     */
    public LocationBroadcastReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String countryCode = intent.getStringExtra("countryCode");

        // Other actions are ignored. The countryCode extra may be null.
        if ((AppHelper.getString(AppResources.Strings.location_broadcast_intent)).equals(action))
        {

            LocationHelper.getInstance().requestLocation(activity, countryCode);

        }
    }
}
