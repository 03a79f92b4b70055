/*
 * Application object holding one shared flag, isGuide, initially false.
 */
package com.teltetec.battery;

import android.app.Application;

public class MainApplication extends Application {
	public boolean isGuide = false;
}
