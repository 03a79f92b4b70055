/*
 * Answers each widget update, whatever ids it names, by starting BatteryChangeService; the ids are
 * not read here and the drawing is left to that service.
 */
package com.teltetec.battery;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget; BatteryChangeService.updateView fills it.
 */
public class BatterySavewidget1 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		context.startService(new Intent(context, BatteryChangeService.class));
	}
}
