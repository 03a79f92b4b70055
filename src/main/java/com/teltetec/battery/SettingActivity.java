/*
 * Settings screen built from R.xml.setting. Its two check boxes are loaded from and saved to the
 * "batterysave" preferences under "sv" and "as", and both default to true. Toggling show_value
 * also broadcasts an action to show or cancel the notification. Clicking custom_save opens
 * CustomSaveActivity, and the two battery-health entries open SettingDialogActivity with position
 * 2 or 3. The auto-save threshold, read from "auto_save_value" with a default of 30, appears as a
 * percentage in the auto_save summary. It can only be edited while auto_save is checked.
 */
package com.teltetec.battery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends PreferenceActivity implements
		OnPreferenceClickListener, OnPreferenceChangeListener {
	private SharedPreferences pre;
	private CheckBoxPreference showValue, autoSave;
	private Preference customSave, batteryHealth, batteryHealthValue,
			autoSaveValue;
	private String autoSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		pre = getSharedPreferences("batterysave", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		showValue = (CheckBoxPreference) findPreference("show_value");
		autoSave = (CheckBoxPreference) findPreference("auto_save");
		customSave = findPreference("custom_save");
		batteryHealth = findPreference("battery_health");
		batteryHealthValue = findPreference("battery_health_value");
		showValue.setChecked(pre.getBoolean("sv", true));
		autoSave.setChecked(pre.getBoolean("as", true));
		showValue.setOnPreferenceChangeListener(this);
		autoSave.setOnPreferenceChangeListener(this);
		customSave.setOnPreferenceClickListener(this);
		batteryHealth.setOnPreferenceClickListener(this);
		batteryHealthValue.setOnPreferenceClickListener(this);
		autoSummary = getResources().getString(R.string.auto_save_summary);
		// With nothing stored, "30" plus "%" gives "30%", which String.format places into the
		// summary text from resources.
		autoSave.setSummary(String.format(autoSummary, new StringBuilder(String
				.valueOf(pre.getInt("auto_save_value", 30))).append("%")
				.toString()));
		autoSaveValue = findPreference("auto_save_value");
		autoSaveValue.setOnPreferenceChangeListener(this);
		// Follows the stored auto_save state at start; onPreferenceChange keeps it in step after
		// each toggle.
		autoSaveValue.setEnabled(autoSave.isChecked());
	}

	private void showSettingDialog(int pos) {
		Intent intent = new Intent(SettingActivity.this,
				SettingDialogActivity.class);
		Bundle b = new Bundle();
		// The dialog gets its mode from the "position" extra; onPreferenceClick passes 2 or 3.
		b.putInt("position", pos);
		intent.putExtras(b);
		SettingActivity.this.startActivity(intent);
	}

	private void setCustomSave() {
		Intent intent = new Intent(SettingActivity.this,
				CustomSaveActivity.class);
		SettingActivity.this.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Keys are matched exactly; an unmatched key opens nothing but is still reported as
		// handled.
		if (preference.getKey().equals("custom_save")) {
			setCustomSave();
		} else if (preference.getKey().equals("battery_health")) {
			showSettingDialog(2);
		} else if (preference.getKey().equals("battery_health_value")) {
			showSettingDialog(3);
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("show_value")) {
			changeCheckBoxPreference(showValue, "sv", newValue);
			// The cast relies on check boxes delivering a Boolean; true sends the show action and
			// false sends the cancel action.
			sendBroadcast(new Intent((Boolean) newValue ? "com.teltetec.battery.shownotification"
					: "com.teltetec.battery.cancelnotification"));
		} else if (preference.getKey().equals("auto_save")) {
			// Enabling follows the new value before it is stored, so the threshold entry locks or
			// unlocks with the toggle.
			autoSaveValue.setEnabled((Boolean) newValue);
			changeCheckBoxPreference(autoSave, "as", newValue);
		} else if (preference.getKey().equals("auto_save_value")) {
			// Only the summary text is refreshed here; newValue is turned into text, so "45" shows
			// as "45%".
			autoSave.setSummary(String.format(autoSummary,
					new StringBuilder(String.valueOf(newValue))
							.append("%").toString()));
			return true;
		}
		// Returning true accepts every change, so the framework also applies the new value to the
		// preference itself.
		return true;
	}

	private void changeCheckBoxPreference(CheckBoxPreference cbp, String key,
			Object newValue) {
		SharedPreferences.Editor editor = pre.edit();
		// Sets the box and then stores the same Boolean under the given key; commit writes
		// synchronously before returning.
		cbp.setChecked((Boolean) newValue);
		editor.putBoolean(key, (Boolean) newValue);
		editor.commit();
	}
}
