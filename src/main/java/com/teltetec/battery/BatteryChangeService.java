/*
 * Keeps battery level, home-screen widgets, an ongoing notification and a power-saving mode in
 * step. onCreate loads the "batterysave" preferences and registers one receiver for the battery
 * broadcast and four app actions. Each battery broadcast updates the static lastValue, redraws
 * widgets, refreshes the notification and may switch saving on automatically. The "issaving" flag
 * is the shared switch: whoever flips it commits first, then starts DoSaveService, which reads it
 * to either snapshot current settings and apply the custom profile, or restore the snapshot.
 * Widgets and the notification are drawn from lastValue and "issaving", so both must be current
 * before updateView or showNoti runs.
 */
package com.teltetec.battery;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.teltetec.battery.constant.Constant;
import com.teltetec.battery.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BatteryChangeService extends Service {

	private SharedPreferences pre;
	private int batteryStatus;
	/**
	 * Static, so it outlives any one instance of the service within the process. Its starting 0
	 * also picks the notification icon before the first battery broadcast arrives.
	 */
	private static int lastValue = 0;
	private NotiManager notiManager;
	/**
	 * Set on every broadcast and read by DoSaveService for the CustomSaveOperate calls and the
	 * brightness PendingIntent. The receiver sets it before any path that starts that service.
	 */
	private static Context batteryContext;

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			batteryContext = context;

			final String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);

				int curV = (level * 100) / scale;

				// Clamped to 0..100 because curV indexes Constant.BATTERY_VALUE_ICON below.
				if (curV > 100) {
					curV = 100;
				}

				if (curV < 0) {
					curV = 0;
				}

				// isChanged stores curV into lastValue before updateView reads it, so widgets show
				// the new percentage.
				if (isChanged(curV)) {
					updateView();
					if (notiManager != null) {
						notiManager
								.setIconId(Constant.BATTERY_VALUE_ICON[curV]);
					}
				}

				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);

				showNotiBatteryStatusChanged(status);

				// Auto-save latch. With the default threshold 30, a drop to 30 turns saving on
				// once and sets "ias". The latch holds until the level climbs to 31 or more, which
				// clears "ias" and re-arms the trigger. Triggering also needs "as" enabled and the
				// app not in its guide.
				if (curV > pre.getInt("auto_save_value", 30)) {
					if (pre.getBoolean("ias", false)) {
						SharedPreferences.Editor editor = pre.edit();
						editor.putBoolean("ias", false);
						editor.commit();
					}
				} else if (pre.getBoolean("as", true)
						&& !pre.getBoolean("ias", false)
						&& !((MainApplication) getApplication()).isGuide) {
					boolean wasSaving = pre.getBoolean("issaving", false);
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean("ias", true);
					editor.putBoolean("issaving", true);
					editor.commit();

					// Saving already on keeps the state stored when it was turned on.
					if (!wasSaving) {
						context.startService(new Intent(Intent.ACTION_SYNC, null,
								context, DoSaveService.class));
					}
					if (notiManager != null) {
						notiManager.setSaveModel(getResources().getString(
								R.string.auto_save_on));
					}
					updateView();
				}

				if (notiManager != null) {
					if (pre.getBoolean("sv", true)) {
						notiManager.showNoti();
					}
				}
			} else if ("com.teltetec.battery.startsave".equals(action)) {
				// Toggles and commits first, so DoSaveService and the toast below read the new
				// value. Off to on saves the current state and applies the custom profile; on to
				// off restores the snapshot.
				SharedPreferences.Editor editor = pre.edit();
				editor.putBoolean("issaving",
						!pre.getBoolean("issaving", false));
				editor.commit();
				context.startService(new Intent(Intent.ACTION_SYNC, null,
						context, DoSaveService.class));

				Toast.makeText(
						context,
						pre.getBoolean("issaving", false) ? getResources()
								.getString(R.string.alreadysave) : getResources()
								.getString(R.string.unsave), Toast.LENGTH_LONG)
						.show();
				updateView();
				if (notiManager != null) {
					notiManager.setSaveModel(pre.getBoolean("issaving",
							false) ? getResources().getString(
							R.string.alreadysave) : getResources().getString(
							R.string.unsave));
					if (pre.getBoolean("sv", true)) {
						notiManager.showNoti();
					}
				}
			} else if ("com.teltetec.battery.updateview".equals(action)) {
				// Only redraws from the current preferences; the saving state is left as it is.
				updateView();
				if (notiManager != null) {
					notiManager.setSaveModel(pre.getBoolean("issaving",
							false) ? getResources().getString(
							R.string.alreadysave) : getResources().getString(
							R.string.unsave));
					if (pre.getBoolean("sv", true)) {
						notiManager.showNoti();
					}
				}
			} else if ("com.teltetec.battery.shownotification".equals(action)) {
				// Builds the notification if it was not built in onCreate. Its time line is then
				// recomputed from the last status seen, because this action carries no battery
				// intent.
				if (pre.getBoolean("sv", true)) {
					if (notiManager == null) {
						notiManager = new NotiManager(
								BatteryChangeService.this, pre.getBoolean(
										"issaving", false) ? getResources()
										.getString(R.string.alreadysave)
										: getResources().getString(
												R.string.unsave), "",
								Constant.BATTERY_VALUE_ICON[lastValue]);
					}
					showNotiBatteryStatusChanged(batteryStatus);
					notiManager.showNoti();
				}
			} else if ("com.teltetec.battery.cancelnotification".equals(action)) {
				if (notiManager != null) {
					notiManager.cancelNoti();
				}
			}

		}
	};

	/**
	 * Sets the notification's time line and tracks when charging started. The start stamp is
	 * written only on the first charging broadcast, so later charging broadcasts measure from that
	 * same start. Any other status clears it. default sits between the cases but matches every
	 * status except charging and full, including discharging and unknown.
	 */
	private void showNotiBatteryStatusChanged(int status) {
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			if (pre.getLong("start_charging_time", 0) == 0) {
				SharedPreferences.Editor editor = pre.edit();
				editor.putLong("start_charging_time",
						System.currentTimeMillis());
				editor.commit();
			}

			if (notiManager != null) {
				notiManager.setTime(getResources().getString(
						R.string.already_charging_time)
						+ getChargingTime());
			}

			break;
		default:
			if (pre.getLong("start_charging_time", 0) != 0) {
				SharedPreferences.Editor editor = pre.edit();
				editor.putLong("start_charging_time", 0);
				editor.commit();
			}
			if (notiManager != null) {
				notiManager.setTime(getResources().getString(
						R.string.standby_time)
						+ Util.getLeftTimeInLanguage(
								pre.getFloat("bhv", 1),
								lastValue, 210.0f));
			}
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			if (pre.getLong("start_charging_time", 0) != 0) {
				SharedPreferences.Editor editor = pre.edit();
				editor.putLong("start_charging_time", 0);
				editor.commit();
			}
			if (notiManager != null) {
				notiManager.setTime(getResources().getString(
						R.string.msg_charging_over));
			}
			break;
		}
		// Kept so the shownotification action can redraw with the latest status.
		batteryStatus = status;
	}

	/**
	 * Elapsed charging time as whole hours and minutes. For example, 3725 seconds gives 62
	 * minutes, which splits into hour 1 and minute 2. Under an hour, hour stays 0.
	 */
	private String getChargingTime() {

		long chargingTime = (System.currentTimeMillis() - pre.getLong(
				"start_charging_time", 0)) / 1000;

		long minute = 0;
		long hour = 0;

		minute = chargingTime / 60;
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		return Util.formatTime(String.valueOf(hour), String.valueOf(minute));
	}

	/**
	 * Each widget kind is rebuilt only if at least one instance is placed. Both show lastValue and
	 * pick the button image from "issaving". A tap broadcasts startsave, which the receiver
	 * registered in onCreate handles.
	 */
	private void updateView() {
		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		int[] widget1Ids = awm.getAppWidgetIds(new ComponentName(this,
				BatterySavewidget1.class));

		SharedPreferences share = getSharedPreferences("batterysave",
				Context.MODE_PRIVATE);

		if (widget1Ids.length != 0) {
			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget1);
			rv.setTextViewText(R.id.btn_widget1_tv, lastValue + "%");
			rv.setImageViewResource(
					R.id.btn_widget1,
					share.getBoolean("issaving", false) ? R.drawable.btn_widget_on
							: R.drawable.btn_widget_off);

			PendingIntent pi = PendingIntent
					.getBroadcast(this, 0, new Intent(
							"com.teltetec.battery.startsave"), 0);
			rv.setOnClickPendingIntent(R.id.btn_widget1, pi);
			awm.updateAppWidget(new ComponentName(this, BatterySavewidget1.class),
					rv);
		}

		int[] widget2Ids = awm.getAppWidgetIds(new ComponentName(this,
				BatterySavewidget2.class));

		if (widget2Ids.length != 0) {
			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget2);
			rv.setTextViewText(R.id.btn_widget_tv, lastValue + "%");
			rv.setImageViewResource(
					R.id.btn_widget,
					share.getBoolean("issaving", false) ? R.drawable.btn_widget_on
							: R.drawable.btn_widget_off);

			PendingIntent pi = PendingIntent
					.getBroadcast(this, 0, new Intent(
							"com.teltetec.battery.startsave"), 0);
			rv.setOnClickPendingIntent(R.id.btn_widget, pi);
			rv.setOnClickPendingIntent(R.id.flower, pi);
			// Four bands by percentage: for example, 60 falls in 51..75 and shows flower2, and 25
			// or lower shows flower4.
			if (lastValue <= 100 && lastValue > 75) {
				rv.setImageViewResource(R.id.flower, R.drawable.flower1);
			} else if (lastValue <= 75 && lastValue > 50) {
				rv.setImageViewResource(R.id.flower, R.drawable.flower2);
			} else if (lastValue <= 50 && lastValue > 25) {
				rv.setImageViewResource(R.id.flower, R.drawable.flower3);
			} else if (lastValue <= 25) {
				rv.setImageViewResource(R.id.flower, R.drawable.flower4);
			}

			awm.updateAppWidget(new ComponentName(this, BatterySavewidget2.class),
					rv);
		}
	}

	private boolean isChanged(int curV) {
		if (curV == lastValue) {
			return false;
		}

		lastValue = curV;

		return true;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Redraws widgets whenever the service is started, including from BootReceiver.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		updateView();
	}

	public void onCreate() {
		super.onCreate();
		pre = getSharedPreferences("batterysave", Context.MODE_PRIVATE);

		// startForeground is looked up by reflection so older platforms without it still run
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			try {
				Method mStartForeground = this.getClass().getMethod(
						"startForeground", new Class[] { int.class,
								Notification.class });
				mStartForeground.invoke(this, new Object[] { 0, null });
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		// Handles the battery broadcast plus the four app actions below; unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.teltetec.battery.startsave");
		filter.addAction("com.teltetec.battery.updateview");
		filter.addAction("com.teltetec.battery.shownotification");
		filter.addAction("com.teltetec.battery.cancelnotification");
		// Only senders holding the app's signature permission reach it: the app, its widgets'
		// pending intents and the system's battery broadcast.
		registerReceiver(mBroadcast, filter,
				"com.teltetec.battery.permission.BROADCAST", null);

		// The notification is created only when "sv" is on (default true); otherwise notiManager
		// stays null, and every use checks for that.
		if (pre.getBoolean("sv", true)) {
			notiManager = new NotiManager(this, pre.getBoolean(
					"issaving", false) ? getResources().getString(
					R.string.alreadysave) : getResources().getString(
					R.string.unsave), "", Constant.BATTERY_VALUE_ICON[lastValue]);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcast);
	}

	/**
	 * Applies or reverts the power-saving profile on a worker thread, once per start intent. With
	 * "issaving" on, it records current wifi, bluetooth, GPS, ringer, vibration, sync and
	 * brightness into "ps" and "pbs", then applies the profile kept under "wifi", "bluetooth",
	 * "gps", "voice", "vibration", "autoupdate", "al" and "lv". With it off, it applies the
	 * snapshot back. Any exception is printed and the remaining changes are skipped.
	 */
	public static class DoSaveService extends IntentService {

		public DoSaveService() {
			super("updateview");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			try {
				SharedPreferences pre = getSharedPreferences("batterysave",
						Context.MODE_PRIVATE);
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int brightness = -1;
				boolean isSyn = false;
				boolean isOpenWifi = false;
				boolean isOpenBluetooth = false;
				boolean isOpenGPS = false;
				boolean isOpenVoice = false;
				boolean isOpenVibration = false;

				if (pre.getBoolean("issaving", false)) {
					isOpenWifi = wifiManager.isWifiEnabled();
					isOpenBluetooth = Settings.Secure
							.getString(getContentResolver(),
									Settings.Secure.BLUETOOTH_ON).contains("1");
					isOpenGPS = Settings.Secure
							.getString(getContentResolver(),
									Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
							.contains(LocationManager.GPS_PROVIDER);
					// Ringer mode maps to two flags. Normal means sound on, with vibration taken
					// from the ringer vibrate setting; silent turns both off; vibrate keeps only
					// vibration; any other mode counts as both on.
					if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						isOpenVoice = true;
						if (mAudioManager
								.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON) {
							isOpenVibration = true;
						} else {
							isOpenVibration = false;
						}
					} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						isOpenVoice = false;
						isOpenVibration = false;
					} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						isOpenVoice = false;
						isOpenVibration = true;
					} else {
						isOpenVoice = true;
						isOpenVibration = true;
					}

					isSyn = CustomSaveOperate
							.isSynEnable(batteryContext) == 1;

					// -1 stands for automatic brightness; otherwise the manual level is used, with
					// 180 when unset. The same convention runs through "pbs" and the apply step
					// below.
					brightness = Settings.System.getInt(
							getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? -1
							: Settings.System.getInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS, 180);

					savePreState(pre, new boolean[] { isOpenWifi,
							isOpenBluetooth, isOpenGPS, isOpenVoice,
							isOpenVibration, isSyn }, brightness);
					// The snapshot is saved before the profile is loaded, so turning saving off
					// later restores what was there. Profile brightness is -1 when "al" is set,
					// else "lv" with 90 as default.
					isOpenWifi = pre.getBoolean("wifi", false);
					isOpenBluetooth = pre.getBoolean(
							"bluetooth", false);
					isOpenGPS = pre.getBoolean("gps", false);
					isOpenVoice = pre.getBoolean("voice", false);
					isOpenVibration = pre.getBoolean(
							"vibration", false);
					isSyn = pre.getBoolean("autoupdate", false);
					brightness = pre.getBoolean("al",
							false) ? -1 : pre.getInt("lv", 90);
				} else {
					// getPreState reads one character per flag, in the order savePreState wrote
					// them; the default string reads every flag as off.
					String preState = pre.getString("ps",
							"000000");
					isOpenWifi = getPreState(preState, 0);
					isOpenBluetooth = getPreState(preState, 1);
					isOpenGPS = getPreState(preState, 2);
					isOpenVoice = getPreState(preState, 3);
					isOpenVibration = getPreState(preState, 4);
					isSyn = getPreState(preState, 5);
					brightness = pre.getInt(
							"pbs", 180);
				}

				CustomSaveOperate.operateWifi(wifiManager, isOpenWifi);
				CustomSaveOperate
						.operateBluetooth(batteryContext, isOpenBluetooth);
				CustomSaveOperate.operateGPS(batteryContext, isOpenGPS);
				CustomSaveOperate.operateSyn(batteryContext, isSyn);
				CustomSaveOperate.operateRingerMode(mAudioManager, isOpenVoice,
						isOpenVibration);

				if (brightness == -1) {
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, brightness);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, brightness);
					// The level is handed to DoBrightnessActivity as a fraction of 255 (for
					// example, 128 becomes about 0.502), through a PendingIntent sent from
					// batteryContext.
					Intent brightnessIntent = new Intent(batteryContext,
							DoBrightnessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putFloat(Settings.System.SCREEN_BRIGHTNESS,
							brightness / 255.0f);
					brightnessIntent.putExtras(bundle);
					PendingIntent pi = PendingIntent
							.getActivity(batteryContext, 0,
									brightnessIntent, 0);
					pi.send();
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Stores one '1'/'0' per state: wifi, bluetooth, gps, voice, vibration, sync
		private void savePreState(SharedPreferences pre, boolean[] preState,
				int brightness) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < preState.length; i++) {
				builder.append(preState[i] ? "1" : "0");
			}

			SharedPreferences.Editor editor = pre.edit();
			editor.putString("ps", builder.toString());
			editor.putInt("pbs", brightness);
			editor.commit();
		}

		private boolean getPreState(String preState, int pos) {
			return preState.substring(pos, pos + 1).equals("1");
		}

		public void onDestroy() {
			super.onDestroy();
		}

	}
}
