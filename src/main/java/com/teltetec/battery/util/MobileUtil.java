/*
 * Reads and changes device radio and display settings through WifiManager and the Settings system
 * and secure tables. Most readers catch failures and fall back to false or 0, but the GPS and
 * airplane readers have no handler. Wi-Fi changes go through setWifiState, which picks the private
 * open or close helper. Airplane mode is written first and then announced by broadcast.
 */
package com.teltetec.battery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class MobileUtil {
	/**
	 * 检查WIFI状态是否开启
	 * 
	 * @param context
	 * @return boolean true表示开启，false表示没有开启
	 */
	public static boolean getWifiState(Context context) {
		boolean flag = false;
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			flag = wm.isWifiEnabled();
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return flag;
	}

	// 设置wifi的状态
	public static boolean setWifiState(final Context context, boolean flag) {
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// An unknown Wi-Fi state returns false before any toggle is tried.
			final int status = wifi.getWifiState();

			if (status == WifiManager.WIFI_STATE_UNKNOWN) {
				return false;
			}

			// The helper's own result is dropped, so true here only means the state was readable
			// and no exception occurred.
			if (flag)
				openWifi(wifi);
			else
				closeWifi(wifi);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 打开wifi
	private static boolean openWifi(WifiManager wifi) {
		// Enables only when currently off; an already-enabled radio yields false.
		if (!wifi.isWifiEnabled()) {
			return wifi.setWifiEnabled(true);
		}
		return false;
	}

	// 关闭wifi
	private static boolean closeWifi(WifiManager wifi) {
		if (wifi.isWifiEnabled()) {
			return wifi.setWifiEnabled(false);
		}
		// Already off counts as success, unlike openWifi's already-on case.
		return true;
	}

	/**
	 * 获取当前的蓝牙开关状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getBlueState(Context context) {
		boolean flag = false;

		try {
			final String bluetooth = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.BLUETOOTH_ON);

			if (bluetooth == null)
				return flag;

			// Any value containing the character 1 counts as on, e.g. "1" gives true and "0" gives
			// false.
			flag = bluetooth.contains("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取当前的GPS开关状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getGPSState(Context context) {
		boolean flag = false;

		final String gpsPerm = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (gpsPerm == null)
			return flag;

		// The setting holds a comma-separated provider list, so e.g. "network,gps" gives true.
		flag = gpsPerm.contains("gps");

		return flag;
	}

	/**
	 * 获取当前的飞行模式开关状态
	 * 
	 * @param context
	 * @return boolean true表示开启，false表示关闭
	 */
	public static boolean getFlyState(Context context) {
		// A missing setting defaults to 0, so it reads as off.
		final int modeIdx = Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return modeIdx == 1;
	}

	@SuppressWarnings("deprecation")
	public static void setAirplaneMode(Context context, boolean setAirPlane) {
		// 开启关闭飞行模式
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, setAirPlane ? 1 : 0);

		// 发送消息，通知系统飞行模式已经开启或关闭
		final Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Listeners only learn of the change through this broadcast, sent after the value has been
		// written.
		context.sendBroadcast(intent);

	}

	/**
	 * 判断手机的自动亮度是否开启
	 * 
	 * @param aContentResolver
	 * @return boolean true表示开启, false表示没开启
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/**
	 * 获取系统当前亮度
	 *
	 * @param context
	 * @return
	 */
	public static int getScreenBrightness(Context context) {
		// Stays 0 when the brightness setting does not exist.
		int value = 0;
		final ContentResolver cr = context.getContentResolver();
		try {
			value = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			LogUtil.e(e.toString());
		}
		return value;
	}

}
