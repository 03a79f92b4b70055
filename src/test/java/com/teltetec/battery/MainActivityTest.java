/*
 * Robolectric tests of MainActivity's main screen: the time estimates and percent drawn from the
 * stored battery level, the reaction to battery broadcasts, the quick-switch icons, and the
 * targets of its header buttons and menu. State is seeded through the same batterysave preferences
 * the app reads. Results are read back from views, system settings and the next started activity.
 */
package com.teltetec.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The bv key holds the last battery percent; the activity shows it on creation and rewrites it
	 * on each battery broadcast.
	 */
	private final SharedPreferences pre = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int imageOf(ImageView view) {
		// Compares drawables by the resource id Robolectric's shadow recorded when they were
		// inflated; it is package-visible so ServiceTest can reuse it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheEstimatesAndPercentForTheStoredLevel() {
		pre.edit().putInt("bv", 50).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The leading space and the double space before the minutes are part of the expected
		// format. Standby is 25 hr at 50% here and 30 hr at 60% in the broadcast test, which is 30
		// minutes per percent.
		String[] expected = { " 25 hr  0 min", " 3 hr  20 min", " 2 hr  5 min", " 5 hr  5 min",
				" 2 hr  40 min", " 5 hr  5 min" };
		int[] ids = { R.id.tv_waittime, R.id.tv_call2g, R.id.tv_call3g, R.id.tv_music, R.id.tv_video,
				R.id.tv_wifi };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(activity, ids[i]));
		}
		assertEquals("50%", text(activity, R.id.percent));
	}

	/**
	 * Delivers the broadcast to the receivers that the activity registered, with the activity as
	 * their context, as Android does (Robolectric would hand them its base context).
	 */
	private void battery(Activity activity, int level, int status) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", 100).putExtra(BatteryManager.EXTRA_STATUS, status);
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Matching on the base context selects only the receivers this activity registered,
			// whatever else in the app listens for the same action.
			if (w.context == activity.getBaseContext() && w.intentFilter.hasAction(intent.getAction())) {
				w.broadcastReceiver.onReceive(activity, intent);
			}
		}
	}

	@Test
	public void batteryBroadcastsRefreshTheLevelAndTheChargePage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		ImageView state = (ImageView) pager.findViewById(R.id.iv_charge_state);
		// Each pair is a charging level and the charge-state image expected for it, so 40, 90 and
		// 98 land in three different states.
		int[][] cases = { { 40, R.drawable.charge_state_kuaisu }, { 90, R.drawable.charge_state_lianxu },
				{ 98, R.drawable.charge_state_woliu } };
		for (int[] c : cases) {
			battery(activity, c[0], BatteryManager.BATTERY_STATUS_CHARGING);
			assertEquals(c[0], pre.getInt("bv", 0));
			assertEquals(c[0] + "%", text(activity, R.id.percent));
			// Every charging broadcast switches the pager to page 1, the charge page, whatever the
			// level.
			assertEquals(1, pager.getCurrentItem());
			assertEquals(c[1], imageOf(state));
		}
		battery(activity, 100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(R.drawable.charge_state_full, imageOf(state));
		// Discharging sends the pager back to page 0 and hides the charging indicator.
		battery(activity, 60, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(" 30 hr  0 min", text(activity, R.id.tv_waittime));
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.charging).getVisibility());
	}

	@Test
	public void quickSwitchesToggleAndStepTheBrightness() throws Exception {
		// Bluetooth is marked on in settings as well as on the adapter, and brightness starts at
		// 30, so the switches open from known states.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.BLUETOOTH_ON, "1");
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ImageView wifiView = (ImageView) activity.findViewById(R.id.switch_wifi);
		// Each tap inverts the current Wi-Fi state and swaps the icon: wifi when off, wifi_on when
		// on.
		wifiView.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi, imageOf(wifiView));
		wifiView.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi_on, imageOf(wifiView));

		ImageView bluetooth = (ImageView) activity.findViewById(R.id.switch_bluetooth);
		bluetooth.performClick();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.bluetooth, imageOf(bluetooth));

		ImageView fly = (ImageView) activity.findViewById(R.id.switch_fly);
		fly.performClick();
		// Airplane mode is written straight to the system setting: 1 after the first tap and 0
		// after the second.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
		assertEquals(R.drawable.airpalne_on, imageOf(fly));
		fly.performClick();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
		assertEquals(R.drawable.airpalne, imageOf(fly));

		ImageView bright = (ImageView) activity.findViewById(R.id.bright);
		// From 30, each tap adds 38 three times (68, 106, 144), then jumps 76 to 220, and the
		// fifth tap wraps back to 30 with the brightness0 icon.
		int[] levels = { 68, 106, 144, 220, 30 };
		int[] icons = { R.drawable.brightness1, R.drawable.brightness2, R.drawable.brightness3,
				R.drawable.brightness_a, R.drawable.brightness0 };
		for (int i = 0; i < levels.length; i++) {
			bright.performClick();
			assertEquals(levels[i], Settings.System.getInt(app.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(icons[i], imageOf(bright));
		}

		// GPS is not switched here; the tap opens the system location settings screen instead.
		activity.findViewById(R.id.switch_gps).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void menuAndHeaderOpenSettingsMoreAppsRateAndShare() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Header buttons and menu items share targets. Item 1 and the settings button open
		// SettingActivity, item 2 and more_app open the same web address, item 3 opens the market
		// page for the app's package, and item 4 starts an intent whose EXTRA_INTENT is an
		// ACTION_SEND with the share subject and text.
		activity.findViewById(R.id.settings).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.more_app).performClick();
		assertEquals("http://apps.moreapps.example", shadowOf(app).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(1);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(2);
		assertEquals("http://apps.moreapps.example", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(3);
		assertEquals("market://details?id=com.teltetec.battery",
				shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(4);
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
