/*
 * Dialog button action that opens the Wi-Fi settings screen and then ends the app.
 */
package org.cocos2dx.lua;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsClickListener implements DialogInterface.OnClickListener
{
	final AppActivity activity;
	WifiSettingsClickListener(AppActivity _act)
	{
		activity = _act;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
	    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	    // The settings screen is started before finish and System.exit, so the launch request is
	    // sent before the process ends.
	    activity.startActivity(intent);
	    activity.finish();
	    System.exit(0);

	}
}
