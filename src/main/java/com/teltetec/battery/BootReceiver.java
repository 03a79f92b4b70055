/*
 * Starts BatteryChangeService whenever this receiver gets a broadcast, whatever its action, so
 * battery tracking and widget updates resume without opening the app.
 */
package com.teltetec.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, BatteryChangeService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(serviceIntent);
	}

}
