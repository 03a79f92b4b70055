/*
 * Builds one AlertDialog in onCreate and finishes the activity when that dialog is dismissed, by a
 * choice or by backing out. Any position other than 2, a missing extra included, opens the
 * chooser.
 */
package com.teltetec.battery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * Dialogs of the settings screen, chosen by the "position" extra: 2 shows the battery health, 3
 * picks the health value "bhv" (100% down to 50%) that the time estimates multiply by.
 */
public class SettingDialogActivity extends Activity implements
		DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (getIntent().getIntExtra("position", 0) == 2) {
			// Registering a null receiver only returns the last sticky battery broadcast, from
			// which the health code is read.
			int health = registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(
					BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
			String[] states = getResources().getStringArray(
					R.array.battery_health_states);
			// Health codes start at 1, so code 2 shows states[1]; a code outside the array falls
			// back to states[0].
			builder.setTitle(R.string.battery_health).setMessage(
					states[health >= 1 && health <= states.length ? health - 1 : 0]);
		} else {
			final SharedPreferences pre = getSharedPreferences("batterysave",
					Context.MODE_PRIVATE);
			String[] values = new String[6];
			for (int i = 0; i < values.length; i++) {
				values[i] = (100 - i * 10) + "%";
			}
			// Rounding absorbs float error: bhv 0.8f gives 1.99999988 here, which truncation would
			// make 1, but round makes 2, the 80% row.
			int checked = Math.round((1 - pre.getFloat("bhv", 1f)) * 10);
			builder.setTitle(R.string.battery_health_value).setSingleChoiceItems(
					values, checked, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = pre.edit();
							// Row 3 stores 0.7; commit writes the value before the dismiss
							// finishes the activity.
							editor.putFloat("bhv", (10 - which) / 10f);
							editor.commit();
							dialog.dismiss();
						}
					});
		}
		builder.setOnDismissListener(this).show();
	}

	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
