/*
 * operateBrightness needs an Activity, whose window it sets; here it is called with the float
 * extra stored under the SCREEN_BRIGHTNESS settings key.
 */
package com.teltetec.battery;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Applies the brightness that DoSaveService hands over (0 to 1) to a window and finishes at once.
 */
public class DoBrightnessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomSaveOperate.operateBrightness(this, getIntent().getExtras()
				.getFloat(Settings.System.SCREEN_BRIGHTNESS));
		finish();
	}
}
