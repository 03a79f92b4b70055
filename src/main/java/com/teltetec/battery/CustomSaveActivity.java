/*
 * Shows the custom saving profile as six checkboxes from R.xml.customsave. Each change is copied
 * into the "batterysave" preferences under the same key, where DoSaveService reads it as the state
 * to apply when saving turns on. Every change goes through onPreferenceChange, which matches the
 * preference's key and commits the new value. Analytics sessions open in onResume and close in
 * onPause.
 */
package com.teltetec.battery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

public class CustomSaveActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private CheckBoxPreference wifi;
	private CheckBoxPreference bluetooth;
	private CheckBoxPreference gps;
	private CheckBoxPreference voice;
	private CheckBoxPreference vibration;
	private CheckBoxPreference autoupdate;
	/**
	 * One editor is created in onCreate and reused for every commit.
	 */
	private SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.customsave);

		editor = getSharedPreferences("batterysave", Context.MODE_PRIVATE)
				.edit();

		this.findViews();
		this.addListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; every change was already committed, so nothing is
		// lost.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomSaveActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findViews() {
		wifi = (CheckBoxPreference) findPreference("wifi");
		bluetooth = (CheckBoxPreference) findPreference("bluetooth");
		gps = (CheckBoxPreference) findPreference("gps");
		voice = (CheckBoxPreference) findPreference("voice");
		vibration = (CheckBoxPreference) findPreference("vibration");
		autoupdate = (CheckBoxPreference) findPreference("autoupdate");
	}

	private void addListeners() {
		wifi.setOnPreferenceChangeListener(this);
		bluetooth.setOnPreferenceChangeListener(this);
		gps.setOnPreferenceChangeListener(this);
		voice.setOnPreferenceChangeListener(this);
		vibration.setOnPreferenceChangeListener(this);
		autoupdate.setOnPreferenceChangeListener(this);
	}

	/**
	 * Returning true accepts the change; a key matching none of the six is ignored but still
	 * accepted.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(wifi.getKey())) {
			changeCheckBoxPreference(wifi, "wifi", newValue);
		} else if (preference.getKey().equals(bluetooth.getKey())) {
			changeCheckBoxPreference(bluetooth, "bluetooth",
					newValue);
		} else if (preference.getKey().equals(gps.getKey())) {
			changeCheckBoxPreference(gps, "gps", newValue);
		} else if (preference.getKey().equals(voice.getKey())) {
			changeCheckBoxPreference(voice, "voice", newValue);
		} else if (preference.getKey().equals(vibration.getKey())) {
			changeCheckBoxPreference(vibration, "vibration",
					newValue);
		} else if (preference.getKey().equals(autoupdate.getKey())) {
			changeCheckBoxPreference(autoupdate, "autoupdate",
					newValue);
		}
		return true;
	}

	private void changeCheckBoxPreference(CheckBoxPreference cbp, String key,
			Object newValue) {
		// newValue arrives as a Boolean for checkbox preferences. commit writes synchronously, so
		// a saving run started afterwards sees the value.
		cbp.setChecked((Boolean) newValue);
		editor.putBoolean(key, (Boolean) newValue);
		editor.commit();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
