/*
 * Robolectric tests of power saving from three entry points: the main screen's button, the
 * startsave broadcast that the widgets send, and the automatic switch at a low battery level, plus
 * the report screen that follows. Each test starts from the phone state set in phone(). A save
 * must turn features off, store the earlier state and later restore it. The feature changes run
 * behind the report or in BatteryChangeService.DoSaveService, which the tests run by hand.
 */
package com.teltetec.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.os.BatteryManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	/**
	 * The same preferences file the app uses; issaving, vibration, ps, pbs, as and ias are read
	 * and written through it.
	 */
	private final SharedPreferences pre = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** The phone's state as a phone has it: everything on, manual brightness 200. */
	@Before
	public void phone() {
		Settings.Secure.putString(cr, Settings.Secure.BLUETOOTH_ON, "1");
		// GPS starts allowed next to network, so the tests can see that a save removes only gps.
		Settings.Secure.putString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// 200 is the level a save must store as pbs and write back on restore.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		ContentResolver.setMasterSyncAutomatically(true);
		// With vibration on, a save picks vibrate mode rather than silent, through
		// operateRingerMode.
		pre.edit().putBoolean("vibration", true).commit();
	}

	/**
	 * The save profile's end state: every feature off, the ringer on vibrate, brightness 90, and
	 * the previous state kept as ps and pbs for the restore.
	 */
	private void assertSaved() throws Exception {
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("network", Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(90, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		// ps is compared as the exact string the app stores; pbs holds the brightness from before
		// the save.
		assertEquals("111101", pre.getString("ps", ""));
		assertEquals(200, pre.getInt("pbs", 0));
	}

	private String[] report() throws InterruptedException {
		// The report is awaited rather than expected at once: the main looper is idled, with 50 ms
		// between up to 100 tries, about five seconds, before the test fails.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				assertEquals(CustomSaveDetail.class.getName(), started.getComponent().getClassName());
				// The four sections are the features turned off, those turned on, the sound mode
				// and the backlight, as the later asserts show.
				return started.getStringArrayExtra("detail");
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no report");
	}

	@Test
	public void saveButtonAppliesTheProfileThenRestoresThePhone() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.btn_switch).performClick();
		String[] detail = report();
		assertTrue(pre.getBoolean("issaving", false));
		assertEquals(R.drawable.button_on,
				shadowOf(activity.findViewById(R.id.btn_switch).getBackground()).getCreatedFromResId());
		assertSaved();
		// The button's own activity window also takes the new brightness, 90/255, about 0.353.
		assertEquals(90 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(4, detail.length);
		assertTrue(detail[0].contains("Wi-Fi") && detail[0].contains("Bluetooth")
				&& detail[0].contains("GPS") && detail[0].contains("Auto sync"));
		// A save turns nothing on, so the second section is empty.
		assertEquals("", detail[1]);
		assertTrue(detail[2].contains("Sound(off)") && detail[2].contains("Vibration(on)"));
		assertEquals("Backlight(30%)", detail[3]);

		// The second tap restores the stored state: each feature back on and brightness back to
		// pbs, 200.
		activity.findViewById(R.id.btn_switch).performClick();
		detail = report();
		assertFalse(pre.getBoolean("issaving", true));
		assertTrue(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("network,gps", Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(detail[1].contains("Wi-Fi") && detail[1].contains("Auto sync"));
		// 200 of 255 is 78.4%, shown as 78%.
		assertEquals("Backlight(78%)", detail[3]);
	}

	private CustomSaveDetail detail() {
		// Each string lands in its own view, in the order off, on, voice model and backlight, as
		// the next test checks.
		Intent intent = new Intent(app, CustomSaveDetail.class).putExtra("detail",
				new String[] { "off", "on", "voice", "light" });
		return Robolectric.buildActivity(CustomSaveDetail.class, intent).setup().get();
	}

	@Test
	public void reportShowsTheSectionsAndClosesOnBackOrAfterTenSeconds() throws Exception {
		// The title reflects issaving when the screen is created, so the flag is set before the
		// screen is built.
		pre.edit().putBoolean("issaving", true).commit();
		CustomSaveDetail screen = detail();
		int[] ids = { R.id.tv_title, R.id.tv_off, R.id.tv_on, R.id.tv_voicemodel, R.id.tv_bglight };
		String[] texts = { "Power saving is on", "off", "on", "voice", "light" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
		}
		// Back finishes the screen at once.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		pre.edit().putBoolean("issaving", false).commit();
		screen = detail();
		assertEquals("Power saving is off", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		long start = System.currentTimeMillis();
		// Real time is used here: at 8 s the screen must still be open, and it must close by
		// itself before 13 s.
		Thread.sleep(8000);
		assertFalse(screen.isFinishing());
		while (!screen.isFinishing() && System.currentTimeMillis() - start < 13000) {
			Thread.sleep(100);
		}
		assertTrue(screen.isFinishing());
	}

	static void battery(int level, int status) {
		// Sent through the application so every registered battery receiver gets it; idling the
		// looper delivers it before the caller asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runDoSaveService() {
		Intent save = shadowOf(app).getNextStartedService();
		// Robolectric only records a started service, so the test builds the service and calls
		// onHandleIntent on its own thread, and the save finishes before the next assert.
		assertEquals(BatteryChangeService.DoSaveService.class.getName(), save.getComponent().getClassName());
		Robolectric.buildIntentService(BatteryChangeService.DoSaveService.class, save).create().get()
				.onHandleIntent(save);
	}

	@Test
	public void widgetTapTogglesSavingThroughTheBackgroundService() throws Exception {
		Robolectric.setupService(BatteryChangeService.class);
		// Another installed app's start-save broadcast changes nothing.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.teltetec.battery.startsave"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pre.getBoolean("issaving", false));
		// No DoSaveService may start either, so the whole request is refused, not just the flag.
		assertNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent("com.teltetec.battery.startsave"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pre.getBoolean("issaving", false));
		// The toggle answers at once with a toast and the flag; the feature changes wait for
		// DoSaveService.
		assertEquals("Power saving is on", ShadowToast.getTextOfLatestToast());
		runDoSaveService();
		assertSaved();
		// Besides its own changes, DoSaveService starts an activity with the level as a float,
		// 90/255, and DoBrightnessActivity is then created from that intent.
		Intent brightness = shadowOf(app).getNextStartedActivity();
		assertEquals(90 / 255f, brightness.getFloatExtra(Settings.System.SCREEN_BRIGHTNESS, 0), 0.001f);
		// The system level is set to 10 first, so the assert below shows that DoBrightnessActivity
		// writes 90 itself.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 10);
		DoBrightnessActivity shown = Robolectric.buildActivity(DoBrightnessActivity.class, brightness)
				.create().get();
		assertEquals(90 / 255f, shown.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(90, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(shown.isFinishing());

		// A second startsave turns saving off, and DoSaveService restores the state stored by the
		// first.
		app.sendBroadcast(new Intent("com.teltetec.battery.startsave"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Power saving is off", ShadowToast.getTextOfLatestToast());
		runDoSaveService();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("network,gps", Settings.Secure.getString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
	}

	static String notificationText(int id) {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tests read the notification posted with id 1 and inflate its custom RemoteViews to
		// reach a text view.
		Notification n = shadowOf(nm).getNotification(1);
		return ((TextView) n.contentView.apply(app, null).findViewById(id)).getText().toString();
	}

	@Test
	public void autoSaveTurnsOnOnceAtTheThreshold() {
		Robolectric.setupService(BatteryChangeService.class);
		// 20% while discharging triggers auto save: ias and issaving turn true and DoSaveService
		// is started.
		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(pre.getBoolean("ias", false));
		assertTrue(pre.getBoolean("issaving", false));
		runDoSaveService();
		assertEquals("Auto save is on", notificationText(R.id.tv_save_model));
		// With ias already set, 19% triggers nothing, so no service starts.
		battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertNull(shadowOf(app).getNextStartedService());

		// At 31% ias is cleared again, so a later fall to 20% can trigger anew.
		battery(31, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(pre.getBoolean("ias", true));
		// With as false, the threshold sets nothing and starts nothing.
		pre.edit().putBoolean("as", false).putBoolean("issaving", false).commit();
		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(pre.getBoolean("ias", true));
		assertNull(shadowOf(app).getNextStartedService());

		// Saving turned on by hand before the threshold keeps the phone's state stored then.
		pre.edit().putBoolean("as", true).putBoolean("issaving", true).commit();
		// ias is still set, so this crossing counts as handled even though no service starts.
		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(pre.getBoolean("ias", false));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
