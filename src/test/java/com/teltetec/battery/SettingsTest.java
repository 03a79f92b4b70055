/*
 * Robolectric tests drive SettingActivity, CustomSaveActivity and SettingDialogActivity by tapping
 * list rows, then check what lands in the "batterysave" shared preferences, the notification
 * manager and the queue of started activities. The tap helper clicks a row and drains the main
 * looper, so work the click posts has run before any assertion. The dialog helper starts
 * SettingDialogActivity with the same "position" extra that SettingActivity's rows 4 and 5 put on
 * their intents. The last test then opens MainActivity to see the stored health value reach its
 * time estimate.
 */
package com.teltetec.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltetec.battery.customview.CustomAutoSavePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same file the app code writes, so the assertions read exactly what the taps
	 * stored.
	 */
	private final SharedPreferences pre = app.getSharedPreferences("batterysave", Context.MODE_PRIVATE);

	/** A tap on the settings list's row at this position. */
	private static void tap(PreferenceActivity activity, int position) {
		ListView list = activity.getListView();
		// A fresh row view is built for the click, and the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Without draining the looper, commits or activity starts that the click posts would not
		// yet be visible.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextActivity() {
		// The started intent is taken off the queue, so each call sees the next one, and the call
		// fails with a NullPointerException if nothing was started.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsStoreTheSwitchesAndTheThresholdAndOpenTheirScreens() {
		// With "as" false before setup, the auto_save_value row starts disabled, as the assertion
		// below checks.
		pre.edit().putBoolean("as", false).commit();
		Robolectric.setupService(BatteryChangeService.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(((android.preference.CheckBoxPreference) activity.findPreference("show_value")).isChecked());
		assertFalse(activity.findPreference("auto_save_value").isEnabled());

		// Row 0 is the checked show_value box: the first tap stores sv=false with no notification,
		// and the second stores true and posts one.
		tap(activity, 0);
		assertFalse(pre.getBoolean("sv", true));
		assertEquals(0, shadowOf(nm).size());
		tap(activity, 0);
		assertTrue(pre.getBoolean("sv", false));
		assertEquals(1, shadowOf(nm).size());

		tap(activity, 1);
		assertTrue(pre.getBoolean("as", false));
		assertTrue(activity.findPreference("auto_save_value").isEnabled());

		ListView list = activity.getListView();
		SeekBar bar = (SeekBar) list.getAdapter().getView(2, null, list).findViewById(R.id.sb_auto_save_value);
		// setProgress sends no stop-tracking event, so the test calls onStopTrackingTouch itself,
		// which stores 45 and rewrites the auto_save summary.
		bar.setProgress(45);
		((CustomAutoSavePreference) activity.findPreference("auto_save_value")).onStopTrackingTouch(bar);
		assertEquals(45, pre.getInt("auto_save_value", 0));
		assertEquals("Turn power saving on at 45%", activity.findPreference("auto_save").getSummary());

		tap(activity, 3);
		assertEquals(CustomSaveActivity.class.getName(), nextActivity());
		// Rows 4 and 5 carry positions 2 and 3, the values the dialog helper below uses for the
		// health message and the health list.
		tap(activity, 4);
		Intent health = shadowOf(app).getNextStartedActivity();
		assertEquals(2, health.getIntExtra("position", 0));
		tap(activity, 5);
		assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("position", 0));
	}

	@Test
	public void customSaveBoxesStoreTheProfile() {
		CustomSaveActivity activity = Robolectric.setupActivity(CustomSaveActivity.class);
		String[] keys = { "wifi", "bluetooth", "gps", "voice", "vibration", "autoupdate" };
		for (int i = 0; i < keys.length; i++) {
			// The keys follow row order, and tapping twice shows each box stores true and then
			// false; the key labels a failing assertion.
			tap(activity, i);
			assertTrue(keys[i], pre.getBoolean(keys[i], false));
			tap(activity, i);
			assertFalse(keys[i], pre.getBoolean(keys[i], true));
		}
	}

	/**
	 * setup() runs create, start and resume, so the dialog is already showing on return.
	 */
	private SettingDialogActivity dialog(int position) {
		return Robolectric.buildActivity(SettingDialogActivity.class,
				new Intent(app, SettingDialogActivity.class).putExtra("position", position)).setup().get();
	}

	@Test
	public void healthDialogsShowTheHealthAndStoreTheValueTheEstimatesUse() {
		// With bhv 0.8 the list preselects item 2, and clicking item 3 stores 0.7 and finishes the
		// activity.
		pre.edit().putFloat("bhv", 0.8f).putInt("bv", 50).commit();
		SettingDialogActivity activity = dialog(3);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shown.getListView().getCheckedItemPosition());
		shadowOf(shown).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.7f, pre.getFloat("bhv", 0), 0.0001f);
		assertTrue(activity.isFinishing());
		// Built after the click, MainActivity reads bv 50 and bhv 0.7, and the test expects
		// exactly " 17 hr  30 min".
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(" 17 hr  30 min", ((TextView) main.get().findViewById(R.id.tv_waittime)).getText().toString());
		main.pause();

		// The sticky broadcast must come before dialog(2) so the dialog can read its health extra.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
		dialog(2);
		assertEquals("Overheat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
