/*
 * Shows a read-only summary of a power-saving profile passed in as the string array extra
 * "detail", under a title that reflects whether saving is on in the "batterysave" preferences.
 * onCreate finds the views, fills them, and then starts a thread that closes the screen. If the
 * array is null, none of these steps runs.
 */
package com.teltetec.battery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class CustomSaveDetail extends Activity {
	private String[] detail;
	private TextView title;
	private TextView tv_off, tv_on, tv_bglight, tv_voice;
	 /**
	  * Set when onCreate runs; the closing thread measures its ten seconds from this moment.
	  */
	 private long startTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 startTime = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customsavedetail);
		Intent intent = getIntent();
		detail = intent.getExtras().getStringArray("detail");
		if(detail!=null){
			findViews();
			initViews();
			// Closes the detail screen automatically after ten seconds
			new Thread(){
				
				public void run() {
					boolean flag=true;
					while(flag){
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Checked once per second, so the screen can close up to about a second
						// after the ten-second mark.
						if((System.currentTimeMillis()-startTime)>=10000){
							flag=false;
							CustomSaveDetail.this.finish();
						}
					}
		        }
		    }.start();
		}
	}



	private void findViews() {
		title = (TextView) findViewById(R.id.tv_title);
		tv_off = (TextView) findViewById(R.id.tv_off);
		tv_on = (TextView) findViewById(R.id.tv_on);
		tv_voice = (TextView) findViewById(R.id.tv_voicemodel);
		tv_bglight = (TextView) findViewById(R.id.tv_bglight);
	}
	/**
	 * detail must hold at least four entries, in order: off, on, voice mode, backlight.
	 */
	private void initViews(){
		SharedPreferences pre = getSharedPreferences("batterysave", MODE_PRIVATE);
		// issaving defaults to false, so with nothing stored the unsaved title is shown.
		title.setText(pre.getBoolean("issaving", false)?R.string.alreadysave:R.string.unsave);
		tv_off.setText(detail[0]);
		tv_on.setText(detail[1]);
		tv_voice.setText(detail[2]);
		tv_bglight.setText(detail[3]);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Returns true for every key code, so each key is marked handled, not only Back.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
