/*
 * Turns battery broadcasts into listener callbacks. Each ACTION_BATTERY_CHANGED intent is reduced
 * to a whole percentage. A percentage that differs from the last one is saved under "bv" in the
 * "batterysave" preferences and fires batteryChanged. The status extra is then mapped to one
 * charging callback. The context given to onReceive must be an Activity, because isChanged casts
 * it to one.
 */
package com.teltetec.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.teltetec.battery.util.LogUtil;

public class BatteryChangeReceiver extends BroadcastReceiver {
	private BatteryChangeListener bChangeListener;
	private BatteryChargingListener bChargingListener;
	/**
	 * Starts at -1, so the first broadcast with an in-range percentage counts as a change.
	 */
	private int lastValue = -1;
	private Context context;

	public BatteryChangeListener getbChangeListener() {
		return bChangeListener;
	}

	public void setbChangeListener(BatteryChangeListener bChangeListener) {
		this.bChangeListener = bChangeListener;
	}

	public BatteryChargingListener getbChargingListener() {
		return bChargingListener;
	}

	public void setbChargingListener(BatteryChargingListener bChargingListener) {
		this.bChargingListener = bChargingListener;
	}

	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		LogUtil.d("action:" + action);
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);

			// Integer division truncates: level 45 on scale 50 gives 90, and level 1 on scale 3
			// gives 33. Missing extras fall back to 0 out of 100, which gives 0%.
			int curV = (level * 100) / scale;
			LogUtil.d("level:" + level + ";" + "scale:" + scale);
			if (isChanged(curV)) {
				if (bChangeListener != null) {
					bChangeListener.batteryChanged();
				}
			}

			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			switch (status) {

			case BatteryManager.BATTERY_STATUS_CHARGING:
				if (bChargingListener != null) {
					bChargingListener.batteryCharging();
				}
				break;

			case BatteryManager.BATTERY_STATUS_FULL:
				if (bChargingListener != null) {
					bChargingListener.batteryFull();
				}
				break;

			// Discharging and not-charging both report as discharging; unknown status is ignored.
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				if (bChargingListener != null) {
					bChargingListener.batteryDisCharging();
				}
				break;

			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				break;
			}

		}

	}

	/**
	 * Stores the value before returning true, so a listener reading "bv" sees the new percentage.
	 */
	private boolean isChanged(int curV) {
		if (curV == lastValue) {
			return false;
		}

		SharedPreferences share = ((Activity) context).getSharedPreferences(
				"batterysave", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("bv", curV);
		editor.commit();

		lastValue = curV;

		return true;
	}

	public interface BatteryChangeListener {
		public void batteryChanged();
	}

	public interface BatteryChargingListener {
		public void batteryFull();

		public void batteryCharging();

		public void batteryDisCharging();
	}
}
