/*
 * Settings row with a seek bar and a label for the "auto_save_value" percentage in the
 * "batterysave" preferences, default 30. Binding shows the stored value; the value is saved only
 * when the user releases the thumb, not while dragging.
 */
package com.teltetec.battery.customview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltetec.battery.R;

public class CustomAutoSavePreference extends Preference implements
	SeekBar.OnSeekBarChangeListener {

	private SeekBar sbAutoSaveValue;
	private TextView tvAutoSaveValue;
	private SharedPreferences pre;

	public CustomAutoSavePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public CustomAutoSavePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		pre = context.getSharedPreferences("batterysave", Context.MODE_PRIVATE);
	}

	public CustomAutoSavePreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// The row's layout must contain these two ids.
		sbAutoSaveValue = ((SeekBar) view.findViewById(R.id.sb_auto_save_value));
		tvAutoSaveValue = ((TextView) view.findViewById(R.id.tv_auto_save_value));

		sbAutoSaveValue.setProgress(pre.getInt("auto_save_value", 30));

		tvAutoSaveValue.setText(new StringBuilder(String.valueOf(pre.getInt(
				"auto_save_value", 30))).append("%").toString());
		sbAutoSaveValue.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		SharedPreferences.Editor pre_edit = pre.edit();
		pre_edit.putInt("auto_save_value", seekBar.getProgress());
		// commit writes synchronously before listeners hear of the change: releasing at 45 stores
		// 45, passes 45 to the listener and shows "45%". callChangeListener's result is ignored,
		// so the value is stored either way.
		pre_edit.commit();
		callChangeListener(seekBar.getProgress());
		tvAutoSaveValue.setText(new StringBuilder(String.valueOf(seekBar
				.getProgress())).append("%").toString());
		// Rebinding the row reloads the stored value into the seek bar.
		notifyChanged();
	}
}
