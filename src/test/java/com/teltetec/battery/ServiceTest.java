/*
 * Robolectric tests of BatteryChangeService's outputs: the status notification, driven by battery
 * broadcasts and the updateview broadcast, and the two home-screen widgets. The widgets are
 * redrawn through a shadow that spreads provider-wide updates to each widget. The tests reuse
 * PowerSaveTest's battery and notificationText helpers and MainActivityTest's imageOf, and also
 * check that boot starts the service.
 */
package com.teltetec.battery;

import static com.teltetec.battery.PowerSaveTest.battery;
import static com.teltetec.battery.PowerSaveTest.notificationText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.teltetec.battery.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void notificationFollowsTheBatteryAndTheSaveMode() {
		Robolectric.setupService(BatteryChangeService.class);
		// Before any battery broadcast, the notification already shows the save mode, read from
		// issaving.
		assertEquals("Power saving is off", notificationText(R.id.tv_save_model));
		battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
		// The small icon is the table entry for the percent, here index 40.
		assertEquals(Constant.BATTERY_VALUE_ICON[40], shadowOf(nm).getNotification(1).icon);
		// At the same 40%, charging shows a charge time, here 0 hours 0 minutes, while discharging
		// shows a standby time of 140 hours.
		assertEquals("Charging for 0 hours 0 minutes", notificationText(R.id.tv_time));
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("Standby time: 140 hours 0 minutes", notificationText(R.id.tv_time));
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(Constant.BATTERY_VALUE_ICON[100], shadowOf(nm).getNotification(1).icon);
		assertEquals("Fully charged", notificationText(R.id.tv_time));

		app.getSharedPreferences("batterysave", Context.MODE_PRIVATE).edit().putBoolean("issaving", true).commit();
		// updateview redraws from stored state without a battery change, so the new issaving value
		// shows.
		app.sendBroadcast(new Intent("com.teltetec.battery.updateview"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Power saving is on", notificationText(R.id.tv_save_model));
	}

	/** The home screen: an update by provider reaches each widget of that provider, as on Android. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Every id registered for the provider receives the same views, so all widgets of one
			// provider stay alike.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = WidgetHost.class)
	public void widgetsShowTheLevelAndSavingAndATapSendsStartsave() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating a widget calls onUpdate, which starts BatteryChangeService; the start is only
		// recorded, so the service is set up by hand below.
		int one = widgets.createWidget(BatterySavewidget1.class, R.layout.widget1);
		assertEquals(BatteryChangeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// widget2 runs the same provider code through inheritance but has its own layout, with
		// btn_widget_tv and a flower image.
		int two = widgets.createWidget(BatterySavewidget2.class, R.layout.widget2);
		Robolectric.setupService(BatteryChangeService.class);
		battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);

		View first = widgets.getViewFor(one);
		View second = widgets.getViewFor(two);
		assertEquals("60%", ((TextView) first.findViewById(R.id.btn_widget1_tv)).getText().toString());
		assertEquals("60%", ((TextView) second.findViewById(R.id.btn_widget_tv)).getText().toString());
		assertEquals(R.drawable.btn_widget_off, MainActivityTest.imageOf((ImageView) first.findViewById(R.id.btn_widget1)));
		assertEquals(R.drawable.flower2, MainActivityTest.imageOf((ImageView) second.findViewById(R.id.flower)));

		// A tap on the first widget's button sends startsave. That sets issaving and redraws every
		// widget, which the second widget's button shows by switching to on.
		first.findViewById(R.id.btn_widget1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("batterysave", Context.MODE_PRIVATE).getBoolean("issaving", false));
		assertEquals(R.drawable.btn_widget_on, MainActivityTest.imageOf((ImageView) widgets.getViewFor(two)
				.findViewById(R.id.btn_widget)));
	}

	@Test
	public void bootStartsTheService() {
		// A boot broadcast must lead to the service being started.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryChangeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
