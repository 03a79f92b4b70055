/*
 * Static helpers that each change one phone setting through the platform API. The boolean ones
 * catch any exception, log it and return false instead of throwing. They keep no state and need no
 * call order; operateBrightness neither catches nor returns, and isSynEnable only reads.
 */
package com.teltetec.battery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.teltetec.battery.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Switches the phone's features for power saving. The boolean methods say whether the change was
 * made; false is shown as unsupported on the report screen.
 */
public class CustomSaveOperate {

	/**
	 * Gives master auto-sync as 1 for on and 0 for off, an int rather than a boolean.
	 */
	public static int isSynEnable(Context context) {
		return ContentResolver.getMasterSyncAutomatically() ? 1 : 0;
	}

	public static boolean operateWifi(WifiManager wifiManager, boolean enable) {
		try {
			// The manager's own answer is passed on, so a refused request is false just as a
			// thrown one is.
			return wifiManager.setWifiEnabled(enable);
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return false;
	}

	public static boolean operateBluetooth(Context context, boolean enable) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A null default adapter means the device has no Bluetooth, which comes back as false.
			if (adapter != null) {
				return enable ? adapter.enable() : adapter.disable();
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return false;
	}

	/**
	 * Adds or removes "gps" in the comma-separated list of allowed location providers.
	 */
	public static boolean operateGPS(Context context, boolean enable) {
		try {
			ContentResolver cr = context.getContentResolver();
			String allowed = Settings.Secure.getString(cr,
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			List<String> providers = new ArrayList<String>();
			// A null or empty setting leaves the list empty, so enabling writes just gps and
			// disabling writes an empty string.
			if (!TextUtils.isEmpty(allowed)) {
				providers.addAll(Arrays.asList(allowed.split(",")));
			}
			// Removing before adding keeps gps from being listed twice when it is already allowed;
			// List.remove drops only the first match.
			providers.remove(LocationManager.GPS_PROVIDER);
			if (enable) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
			// Example: from network,gps, disabling writes network, and enabling writes network,gps
			// again, with gps always moved to the end.
			return Settings.Secure.putString(cr,
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
					TextUtils.join(",", providers));
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return false;
	}

	public static boolean operateSyn(Context context, boolean enable) {
		try {
			ContentResolver.setMasterSyncAutomatically(enable);
			return true;
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return false;
	}

	/**
	 * Sound gives the normal ringer with ringer vibration on or off; no sound gives vibrate mode
	 * or, without vibration, silent mode.
	 */
	public static boolean operateRingerMode(AudioManager audioManager, boolean voice,
			boolean vibration) {
		try {
			if (voice) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// The ringer vibration setting is changed only on this branch; silent and vibrate
				// modes leave it as it was.
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
						vibration ? AudioManager.VIBRATE_SETTING_ON
								: AudioManager.VIBRATE_SETTING_OFF);
			} else {
				audioManager.setRingerMode(vibration ? AudioManager.RINGER_MODE_VIBRATE
						: AudioManager.RINGER_MODE_SILENT);
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return false;
	}

	/**
	 * Sets the window's brightness (0 to 1) and stores it, as 0 to 255 in manual mode, as the
	 * system brightness.
	 */
	public static void operateBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
		ContentResolver cr = activity.getContentResolver();
		// The window value lasts only while this activity's window is shown, so the level is also
		// written to the system settings in manual mode.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Example: 90/255f gives round(90.0) = 90, and 0.5f gives round(127.5) = 128.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,
				Math.round(brightness * 255));
	}
}
