/*
 * Shows the battery percentage and remaining-time estimates read from the "batterysave"
 * preferences, plus a two-page pager: quick device switches and the charging state. It starts
 * BatteryChangeService and registers a BatteryChangeReceiver only between onResume and onPause;
 * the receiver's callbacks update charging_right_now and charging_state and then re-run initView.
 * The saving button flips "issaving" and starts BatterySaveThread. When saving turns on, that
 * thread stores the current device settings and applies the saving profile; when it turns off, it
 * restores the stored settings. The thread fills the shared sb buffers and posts to handler, which
 * opens CustomSaveDetail on the UI thread.
 */
package com.teltetec.battery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teltetec.battery.batteryview.BaseBatteryView;
import com.teltetec.battery.util.LogUtil;
import com.teltetec.battery.util.MobileUtil;
import com.teltetec.battery.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends Activity implements BatteryChangeReceiver.BatteryChangeListener,
        BatteryChangeReceiver.BatteryChargingListener{	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pre=getSharedPreferences("batterysave", MODE_PRIVATE);
        
        // The service is started on every onCreate; the receiver below only feeds this screen
        // while it is visible.
        Intent serviceIntent=new Intent(this,BatteryChangeService.class);
        startService(serviceIntent);
                
        // The receiver and filter are built once here, but registration happens in onResume so it
        // stays paired with the unregister in onPause.
        mReceiver = new BatteryChangeReceiver();  
        filter= new IntentFilter();  
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The inflater must exist before findViews, which uses it to inflate the two pager pages.
        mLayoutInflater = LayoutInflater.from(this);
        
        // findViews calls setContentView and binds every field, so addListeners and initView must
        // run after it or they dereference null views.
        findViews();
        
        addListeners();        
        
        initView();
        
        // The button background mirrors the stored saving flag, which is off when the key is
        // absent.
        boolean switchB=pre.getBoolean("issaving", false);
        if(switchB){
        	mSwitchBtn.setBackgroundResource(R.drawable.button_on);
        }
        else{
        	mSwitchBtn.setBackgroundResource(R.drawable.button_off);
        }
        
        // The banner is built in code and added to ad_layout; its pause, resume and destroy calls
        // are forwarded from the matching lifecycle methods.
        adLayout=(LinearLayout)findViewById(R.id.ad_layout);
        mAdmobBanner = new AdView(MainActivity.this);
        mAdmobBanner.setAdSize(AdSize.BANNER);
        //admob的广告单元ID
        mAdmobBanner.setAdUnitId("YOUR_AD_UNIT_ID");
        adLayout.addView(mAdmobBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdmobBanner.loadAd(adRequest);
    }  
    
    @Override
    public void onResume() {  
    	super.onResume();
        MobclickAgent.onResume(this);
        registerReceiver(mReceiver, filter);   
        // Listeners are attached after registering and cleared in onPause, so callbacks reach this
        // activity only while it is in the foreground.
        mReceiver.setbChangeListener(this);
        mReceiver.setbChargingListener(this);
        // Re-reads preferences and device switch states, which can change while the activity is
        // paused, for example in the location settings screen opened by swtichGpsAction.
        initView();  
        if(mAdmobBanner!=null)
        	mAdmobBanner.resume();
    }
    
    @Override
    public void onPause() {  
        super.onPause();
        MobclickAgent.onPause(this);
        mReceiver.setbChangeListener(null);
        mReceiver.setbChargingListener(null);
        unregisterReceiver(mReceiver);
        if(mAdmobBanner!=null)
        	mAdmobBanner.pause();
    }
    
    public void findViews(){
    	setContentView(R.layout.theme_defaultcolorful);
    	
    	tv_waitTime=(TextView)findViewById(R.id.tv_waittime);
    	tv_call2g=(TextView)findViewById(R.id.tv_call2g);
    	tv_call3g=(TextView)findViewById(R.id.tv_call3g);
    	tv_music=(TextView)findViewById(R.id.tv_music);
    	tv_video=(TextView)findViewById(R.id.tv_video);
    	tv_wifi=(TextView)findViewById(R.id.tv_wifi);
    	
    	mSettingsBtn=(ImageButton)findViewById(R.id.settings);
        mMoreAppBtn=(ImageButton)findViewById(R.id.more_app);
        mSwitchBtn=(Button)findViewById(R.id.btn_switch);
        
        layoutListview=(LinearLayout)findViewById(R.id.layout_listview);
        
        mChargingIV=(ImageView)(findViewById(R.id.charging));
        mBatteryImageOutIV=(ImageView)findViewById(R.id.battery_image_out);
		mBatteryImageInIV=(ImageView)findViewById(R.id.battery_image_in);
		mPercentTV=(TextView)findViewById(R.id.percent);
		mBatteryView=(BaseBatteryView)findViewById(R.id.battery_view);
        
    	mViewPager=(ViewPager)findViewById(R.id.viewpager);
    
    	// Both pages are inflated without a parent; MyViewPagerAdapter attaches them. Page 0 is
    	// the switches page and page 1 the charge-state page, and initChargingStateView relies on
    	// those indices.
    	mSwtichLayout=(LinearLayout)mLayoutInflater.inflate(R.layout.switchs001, null); 	
    	mSwitchWifi=(ImageView)mSwtichLayout.findViewById(R.id.switch_wifi);
    	mSwitchBluetooth=(ImageView)mSwtichLayout.findViewById(R.id.switch_bluetooth);
    	mSwitchGps=(ImageView)mSwtichLayout.findViewById(R.id.switch_gps);
    	mSwitchFly=(ImageView)mSwtichLayout.findViewById(R.id.switch_fly);
    	mSwitchBright=(ImageView)mSwtichLayout.findViewById(R.id.bright);
    	
    	mChargeStateLayout=(LinearLayout)mLayoutInflater.inflate(R.layout.switchs002, null);   	
    	mChargeStateIV=(ImageView)mChargeStateLayout.findViewById(R.id.iv_charge_state);
    	
    	mListViews = new ArrayList<View>();
    	mListViews.add(mSwtichLayout);
    	mListViews.add(mChargeStateLayout);
    	mMyViewPagerAdapter = new MyViewPagerAdapter(mListViews);//构造适配器
    	mViewPager.setAdapter(mMyViewPagerAdapter);
   
    }
    
    public void addListeners(){
    	mSettingsBtn.setOnClickListener(mOnClickListener);
    	mMoreAppBtn.setOnClickListener(mOnClickListener);
    	mSwitchBtn.setOnClickListener(mOnClickListener);
    	mSwitchWifi.setOnClickListener(mOnClickListener);
    	mSwitchBluetooth.setOnClickListener(mOnClickListener);
    	mSwitchGps.setOnClickListener(mOnClickListener);
    	mSwitchFly.setOnClickListener(mOnClickListener);
    	mSwitchBright.setOnClickListener(mOnClickListener);    	
    }
    
    public void initView(){
    	initTextView();    	
    	initSwtichView();
    	initChargingStateView();
    }
    
    /**
     * Health "bhv" defaults to 1 and level "bv" to 100; each label passes them to Util.getLeftTime
     * with its own constant and -1. The percent label for bv=42 reads "42%".
     */
    public void initTextView(){  		
		float health=pre.getFloat("bhv", 1f);
		int newValue=pre.getInt("bv", 100);
    	tv_waitTime.setText(Util.getLeftTime(health,newValue,30.0f,-1));
    	tv_call2g.setText(Util.getLeftTime(health,newValue,4.0f,-1));
    	tv_call3g.setText(Util.getLeftTime(health,newValue,2.5f,-1));
    	tv_music.setText(Util.getLeftTime(health,newValue,6.1f,-1));
    	tv_video.setText(Util.getLeftTime(health,newValue,3.2f,-1));
    	tv_wifi.setText(Util.getLeftTime(health,newValue,6.1f,-1));
    	
		mPercentTV.setText(new StringBuilder(String.valueOf(newValue)).append("%").toString());
		Log.i("PowerSaver", "initTextView:"+newValue);
    }
    
    /**
     * Each switch icon is chosen from the live device state reported by MobileUtil, not from saved
     * preferences.
     */
    private void initSwtichView(){
    	if (MobileUtil.getWifiState(MainActivity.this)){
            mSwitchWifi.setImageResource(R.drawable.wifi_on);
        }
        else
        {
        	mSwitchWifi.setImageResource(R.drawable.wifi);
        }
    	
    	if (MobileUtil.getBlueState(MainActivity.this)){
    		mSwitchBluetooth.setImageResource(R.drawable.bluetooth_on);
        }
        else
        {
        	mSwitchBluetooth.setImageResource(R.drawable.bluetooth);
        }
    	
    	if (MobileUtil.getGPSState(MainActivity.this)){
    		mSwitchGps.setImageResource(R.drawable.gps_on);
        }
        else
        {
        	mSwitchGps.setImageResource(R.drawable.gps);
        }
    	if (MobileUtil.getFlyState(MainActivity.this)){
    		mSwitchFly.setImageResource(R.drawable.airpalne_on);
        }
        else
        {
        	mSwitchFly.setImageResource(R.drawable.airpalne);
        }
    	
        // Raw brightness is bucketed at 68, 106, 144, 182 and 250; 120 selects brightness2. A
        // value of 0 or 250 and above matches no branch, so the icon keeps its previous image.
        int systemBright=MobileUtil.getScreenBrightness(MainActivity.this);
        if(systemBright>0&&systemBright<68)
        	mSwitchBright.setImageResource(R.drawable.brightness0);
        else if(systemBright>=68&&systemBright<106)
        	mSwitchBright.setImageResource(R.drawable.brightness1);
        else if(systemBright>=106&&systemBright<144)
        	mSwitchBright.setImageResource(R.drawable.brightness2);
        else if(systemBright>=144&&systemBright<182)
        	mSwitchBright.setImageResource(R.drawable.brightness3);
        else if(systemBright>=182&&systemBright<250)
        	mSwitchBright.setImageResource(R.drawable.brightness_a);
    }
    
    /**
     * While charging, the pager jumps to page 1 and the frame animation from mChargingIV is
     * started; this needs that drawable to be an AnimationDrawable. Otherwise the icon is hidden
     * and the animation is stopped and dropped, so the next charge fetches it again.
     */
    private void initChargingStateView(){
    	if(charging_right_now){
    		mViewPager.setCurrentItem(1);
    		if(mChargingIV!=null){
        		mChargingIV.setVisibility(View.VISIBLE);
        		if(mChargingAnim==null)
        			mChargingAnim=(AnimationDrawable)mChargingIV.getDrawable();
        		if(!mChargingAnim.isRunning())
        			mChargingAnim.start();
        	}
    	}
    	else{
    		mViewPager.setCurrentItem(0);
    		if(mChargingIV!=null){
        		mChargingIV.setVisibility(View.INVISIBLE);
        		if(mChargingAnim!=null){
        			mChargingAnim.stop();
        			mChargingAnim=null;
        		}
        	}
    	}
    	// The charge-state image is updated even when not charging, so page 1 keeps showing the
    	// last known state.
    	switch(charging_state){
    		case KUAISU_STATE:
    			mChargeStateIV.setImageResource(R.drawable.charge_state_kuaisu);
    			break;
    		case XUNHUAN_STATE:
    			mChargeStateIV.setImageResource(R.drawable.charge_state_lianxu);
    			break;
    		case JUNLIU_STATE:
    			mChargeStateIV.setImageResource(R.drawable.charge_state_woliu);
    			break;
    		case FULL_STATE:
    			mChargeStateIV.setImageResource(R.drawable.charge_state_full);
    			break;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		finish();
    	}
    	return false;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {		
        switch (item.getItemId())
        {
        	case 1:
        	{
        		startSetting();
        		break;
        	}
            case 2:
            	{
            		try{
            			Uri uri = Uri.parse("http://apps.moreapps.example");
            			Intent intent = new Intent();
            			intent.setAction(Intent.ACTION_VIEW);
            			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            			intent.setData(uri); 
            			startActivity(intent); 	
            		}
            		catch (ActivityNotFoundException e)
            		{
        				e.printStackTrace();
            		}     		
            		break;
            	}
            case 3:
            	{
            		try{
            			// Opens this app's store page by package name; the exception is caught
            			// when no app can handle the market URI.
            			Uri uri = Uri.parse("market://details?id=" + this.getPackageName()); 
            			Intent i = new Intent(Intent.ACTION_VIEW, uri); 
            			startActivity(i); 	
            		}
            		catch (ActivityNotFoundException e)
            		{
        				e.printStackTrace();
            		}     					
            		break;
            	}
            case 4:
            	{           		
            		shareAction();
            		break;
            	}
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The item ids 1 to 4 are the values that onMenuItemSelected switches on.
    	menu.add(0, 1, 0, this.getResources().getString(R.string.setting)).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 0, this.getResources().getString(R.string.more)).setIcon(android.R.drawable.ic_menu_more);
        menu.add(0, 3, 0, this.getResources().getString(R.string.rate)).setIcon(android.R.drawable.btn_star_big_on);
        menu.add(0, 4, 0, this.getResources().getString(R.string.share)).setIcon(android.R.drawable.ic_menu_share);
         
        return true;
    }
    
    /**
     * A single listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener mOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {                          
            switch(v.getId()){
                case R.id.switch_wifi:{
                    swtichWifiAction();    
                    break;
                }
                case R.id.switch_bluetooth:{  
                    swtichBuletoothAction();
                    break;
                }
                case R.id.switch_gps:{           
                    swtichGpsAction();
                    break;
                }
                case R.id.switch_fly:{     
                    swtichFlyAction();                   
                    break;
                }
                case R.id.bright:{           
                    swtichBrightAction();
                    break;
                }
            	case R.id.settings:
            	{
            		startSetting();
            		break;
            	}
            	case R.id.more_app:
            	{
            		moreAppAction();
            		break;
            	}
            	case R.id.btn_switch:{
            		swtichAction();
            		break;
            	}
            }
        }        
    };
    
    private void startSetting(){
    	startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }
    
    private void moreAppAction(){
		try{
			Uri uri = Uri.parse("http://apps.moreapps.example");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri); 
			startActivity(intent); 	
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * The flag is committed synchronously before the thread starts, because BatterySaveThread
     * reads "issaving" to choose between applying the profile and restoring the snapshot. The
     * update broadcast goes out right after the thread starts, not after it finishes.
     */
    private void swtichAction(){  
    	boolean switchB=pre.getBoolean("issaving", false);
		if(switchB)switchB=false;
		else switchB=true;
		
		if(switchB){
			mSwitchBtn.setBackgroundResource(R.drawable.button_on);
		}
		else{
			mSwitchBtn.setBackgroundResource(R.drawable.button_off);
		}
      
		SharedPreferences.Editor editor=pre.edit();
		editor.putBoolean("issaving", switchB);
        editor.commit();
              
        new BatterySaveThread().start();
        
        Intent i=new Intent("com.teltetec.battery.updateview");  
        sendBroadcast(i);
    }
    
    /**
     * The icon is changed only after the setter returns, so an exception leaves the old icon in
     * place; the exception is only logged.
     */
    private void swtichWifiAction(){
    	try{
        	if (MobileUtil.getWifiState(MainActivity.this)){
        		MobileUtil.setWifiState(MainActivity.this, false);
                mSwitchWifi.setImageResource(R.drawable.wifi);    	        	
            }
            else
            {
            	MobileUtil.setWifiState(MainActivity.this, true); 
            	mSwitchWifi.setImageResource(R.drawable.wifi_on);	        		
            }  
        }
        catch(Exception e){
            LogUtil.e(e.toString());
        }
    }
    
    /**
     * The result of operateBluetooth is ignored here, so the icon changes even if the operation
     * reports failure.
     */
    private void swtichBuletoothAction(){
    	try{
        	if (MobileUtil.getBlueState(MainActivity.this)){
        		CustomSaveOperate.operateBluetooth(MainActivity.this, false);
                mSwitchBluetooth.setImageResource(R.drawable.bluetooth);    	        	
            }
            else
            {
            	CustomSaveOperate.operateBluetooth(MainActivity.this, true); 
                mSwitchBluetooth.setImageResource(R.drawable.bluetooth_on);	        		
            }  
        }
        catch(Exception e){
            LogUtil.e(e.toString());
        }
    }
    
    /**
     * GPS is not toggled directly; the system location settings open, and the icon is refreshed by
     * initView in onResume.
     */
    private void swtichGpsAction(){    	
    	try{
    		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);            		
			startActivity(myIntent);  			
    	}
    	catch (Exception e){
            LogUtil.e(e.toString());
        }
    }
    
    private void swtichFlyAction(){
    	try{
        	if (MobileUtil.getFlyState(MainActivity.this)){
        		MobileUtil.setAirplaneMode(MainActivity.this, false);
        		mSwitchFly.setImageResource(R.drawable.airpalne);   
            }
            else
            {
            	MobileUtil.setAirplaneMode(MainActivity.this, true);
            	mSwitchFly.setImageResource(R.drawable.airpalne_on);	        		
            }  
        }
        catch(Exception e){
            LogUtil.e(e.toString());
        }
    }
    
    /**
     * These are the message codes for handler; BatterySaveThread is their only sender.
     */
    private static final int OPERATE_BRIGHTNESS=0;
    private static final int OPERATE_DONE=1;
    
    /**
     * BatterySaveThread sets this fraction before it posts OPERATE_BRIGHTNESS, and the handler
     * reads it on the UI thread.
     */
    private float brightness=0.5f;
    
    /**
     * Target raw brightness values, 0 to 255, for levels 0 to 4; the brightness button cycles
     * through them.
     */
    private final int[] brightLevel={30,68,106,144,220};
    
    /**
     * The current brightness is bucketed into a level, which is advanced with wrap-around. From
     * 120: level 2, then 3, then 144, then operateBrightness(144/255, about 0.565), then the
     * brightness3 icon. From 200: level 4 wraps to 0, giving 30. A value of 0 or 250 and above
     * counts as level 0 and so becomes 68.
     */
    private void swtichBrightAction(){
    	int systemBright=MobileUtil.getScreenBrightness(MainActivity.this);
    	int level=0;
    	if(systemBright>0&&systemBright<68)level=0;
        else if(systemBright>=68&&systemBright<106)level=1;
        else if(systemBright>=106&&systemBright<144)level=2;
        else if(systemBright>=144&&systemBright<182)level=3;
        else if(systemBright>=182&&systemBright<250)level=4;
        
        if(level>=4)level=0;
    	else level++;   	
    	
    	systemBright=brightLevel[level];
    	CustomSaveOperate.operateBrightness(MainActivity.this, systemBright/255.0f);
    	
    	// Uses the same buckets as initSwtichView, applied to the new value; 220 falls in the 182
    	// to 250 bucket and shows brightness_a.
    	if(systemBright>0&&systemBright<68)
        	mSwitchBright.setImageResource(R.drawable.brightness0);
        else if(systemBright>=68&&systemBright<106)
        	mSwitchBright.setImageResource(R.drawable.brightness1);
        else if(systemBright>=106&&systemBright<144)
        	mSwitchBright.setImageResource(R.drawable.brightness2);
        else if(systemBright>=144&&systemBright<182)
        	mSwitchBright.setImageResource(R.drawable.brightness3);
        else if(systemBright>=182&&systemBright<250)
        	mSwitchBright.setImageResource(R.drawable.brightness_a);
    }
    
    /**
     * Built during field initialisation on the UI thread, so the no-argument Handler delivers
     * BatterySaveThread's messages on the main thread. Window brightness changes and starting an
     * activity happen there.
     */
    private Handler handler=new Handler(){
		@Override
        public void handleMessage(Message msg) { 
	        super.handleMessage(msg);      
	        switch(msg.what)
	        {	        
	        	case OPERATE_BRIGHTNESS:
	        	{
	        		CustomSaveOperate.operateBrightness(MainActivity.this, brightness);
	        		break;
	        	}
	        	case OPERATE_DONE:
	        	{	        		
	        		// Nothing is shown when the summary buffers were never allocated.
	        		if(sb==null||sb.length==0)break;
	        		
	        		Intent intent=new Intent(MainActivity.this,CustomSaveDetail.class);
	        		// The four buffers keep their order: 0 lists items turned off, 1 items turned
	        		// on, 2 the ringer and vibration lines, 3 the backlight. They travel as the
	        		// "detail" string array.
	        		String[] s=new String[sb.length];
	        		for(int i=0;i<sb.length;i++){
	        			s[i]=sb[i].toString();
	        		}
	        		Bundle b=new Bundle();
	        		b.putStringArray("detail", s);
	        		intent.putExtras(b);
	        		startActivity(intent);   
	        		
	        		break;
	        	}
	        }
		}
    };
    
    /**
     * The constructor runs on the UI thread inside swtichAction, so the modal, non-cancelable
     * dialog appears before run starts; run dismisses it in finally, even after an exception.
     */
    private class BatterySaveThread extends Thread{           
        private ProgressDialog dialog;
        
        public BatterySaveThread(){        	
        	dialog = ProgressDialog.show(MainActivity.this, null,  
                    getResources().getString(R.string.wait), true);  
            dialog.setCancelable(false);
        }
        
        @Override
        public void run() {        	
        	try{
        		// Gives the worker thread a Looper. Looper.prepare throws if called twice on one
        		// thread, but each toggle starts a new thread.
        		Looper.prepare(); 			
    			// Replaced on every run, discarding the previous summary; handler reads this field
    			// after OPERATE_DONE.
    			sb=new StringBuffer[4];
    			for(int i=0;i<sb.length;i++){
    				sb[i]=new StringBuffer();
    			}
        		WifiManager wifiManager = (WifiManager) MainActivity.this.getSystemService(Context.WIFI_SERVICE);
        		AudioManager mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
    			boolean wifiState=false;
    			boolean btState=false;
    			boolean gpsState=false;
    			boolean voiceState=false;
    			boolean vibrationState=false;
    			boolean synState=false;
    			int screenBrightness=0;       			
    			// Saving on: snapshot the current settings, then load the saving profile. Saving
    			// off: load the snapshot from "ps" and "pbs".
    			if (pre.getBoolean("issaving", false))
    	        {
    				wifiState=wifiManager.isWifiEnabled(); 
    				// Bluetooth counts as on when the secure setting contains "1", and GPS when
    				// the allowed-providers string contains "gps".
    				btState=Settings.Secure.getString(getContentResolver(),Settings.Secure.BLUETOOTH_ON).contains("1");
    				gpsState=Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps");			
    				// Normal ringer gives voice on, with vibration taken from the ringer vibrate
    				// setting; silent turns both off; vibrate gives voice off and vibration on;
    				// any other mode turns both on.
    				if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
        				voiceState=true;  //正常情况下音量开启
        				if (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)==AudioManager.VIBRATE_SETTING_ON){
        					vibrationState=true;  //震动开启
    					}
        				else{
        					vibrationState=false;  //震动关闭
        				}
        			}
        			else if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
        				voiceState=false;  //静音情况下音量关闭
        				vibrationState=false;  //震动关闭
        			}
        			else if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
        				voiceState=false;  //震动时音量关闭
        				vibrationState=true;  //震动开启
        			}
    				else{
    					voiceState=true;
        				vibrationState=true; 
    				}
    				
    				int isSynEnable=CustomSaveOperate.isSynEnable(MainActivity.this);
    				if(isSynEnable==1)synState=true;
    				else synState=false;
    				
    				// -1 stands for automatic brightness throughout this thread and in "pbs";
    				// otherwise the manual level is read, defaulting to 180.
    				if(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
        				screenBrightness=-1;
        			}
        			else{
        				screenBrightness=Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,180);       				
        			}
    				
    				// The snapshot must be written before the profile is applied, so that turning
    				// saving off later restores the pre-saving state. The array order is wifi,
    				// bluetooth, gps, voice, vibration, sync, which fixes the digit positions read
    				// back by getPreState.
    				savePreState(pre, new boolean[]{wifiState,btState,gpsState,voiceState,vibrationState,synState}, screenBrightness);
    				
    				// Profile values default to off. "al" selects automatic brightness; otherwise
    				// "lv" gives the level, defaulting to 90.
    				wifiState=pre.getBoolean("wifi", false);
    				btState=pre.getBoolean("bluetooth", false);
    				gpsState=pre.getBoolean("gps", false);
    				voiceState=pre.getBoolean("voice", false);
    				vibrationState=pre.getBoolean("vibration", false);
    				synState=pre.getBoolean("autoupdate", false);    
    				
    				if (pre.getBoolean("al", false)){
            			screenBrightness=-1;
            		}
            		else{
            			screenBrightness=pre.getInt("lv", 90);
            		}
    			}
    			else{
    				// With no snapshot yet, "000000" turns all six items off, and brightness
    				// defaults to 180.
    				String str=pre.getString("ps", "000000");
    				wifiState=getPreState(str,0);
    				btState=getPreState(str,1);
    				gpsState=getPreState(str,2);
    				voiceState=getPreState(str,3);
    				vibrationState=getPreState(str,4);
    				synState=getPreState(str,5);
    				screenBrightness=pre.getInt("pbs", 180);    				
    			}
    	        
    			// Each operate call returns whether the change took effect; setDetail files the
    			// result under the target state.
    			boolean opeWifi=CustomSaveOperate.operateWifi(wifiManager, wifiState);
    			setDetail(wifiState,opeWifi,R.string.wifi);
            	boolean opeBt=CustomSaveOperate.operateBluetooth(MainActivity.this, btState);   
            	setDetail(btState,opeBt,R.string.bluetooth);
            	boolean opeGps=CustomSaveOperate.operateGPS(MainActivity.this, gpsState);   
            	setDetail(gpsState,opeGps,R.string.gps);
            	boolean opeSyn=CustomSaveOperate.operateSyn(MainActivity.this, synState);
            	setDetail(synState,opeSyn,R.string.autoupdate);
            	boolean opeRM=CustomSaveOperate.operateRingerMode(mAudioManager, voiceState, vibrationState);
            	setVoiceDetail(voiceState,vibrationState,opeRM);
            	
            	if(screenBrightness==-1){
            		Settings.System.putInt(getContentResolver(), 
            			Settings.System.SCREEN_BRIGHTNESS_MODE, 
    					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC); 
            		// Only the system mode changes here; the summary shows "auto" in place of a
            		// percent.
            		setBgDetail(true,-1);
            	}
            	else{			
            		// Manual mode is set before the level is written. The current window's
            		// brightness is also set, through handler, because it must be done on the UI
            		// thread; 90 gives 90/255, about 0.353.
            		Settings.System.putInt(getContentResolver(), 
    					Settings.System.SCREEN_BRIGHTNESS_MODE, 
    					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);       	        						
    				Settings.System.putInt(getContentResolver(), 
    					Settings.System.SCREEN_BRIGHTNESS,
    					screenBrightness);      
    				brightness = screenBrightness/255.0f;
    				handler.sendEmptyMessage(OPERATE_BRIGHTNESS);  
    				
    				if(pre.getBoolean("issaving", false)){
    					// In saving mode the label shows the stored "lp" percent (30 if absent)
    					// rather than one computed from screenBrightness.
    					setBgDetail(true,pre.getInt("lp", 30));
    				}
    				else{
    					// Integer percent of the raw level: 180 gives 18000/255 = 70.
    					setBgDetail(true,(screenBrightness*100/255));
    				}
            	}
            	
            	// Keeps the progress dialog up for at least a second before the result screen is
            	// requested.
            	Thread.sleep(1000);
            	handler.sendEmptyMessage(OPERATE_DONE);
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        	finally{
        		dialog.dismiss();
        	}
    	}        
    }
    
    private void shareAction(){
    	try{
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);    
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_subject));   
    	shareIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_content));   
    	startActivity(Intent.createChooser(shareIntent, getTitle()));      
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Encodes each boolean as one digit: {true,false,true,false,false,true} becomes "101001" under
     * "ps". The brightness goes under "pbs", with -1 meaning automatic.
     */
    private void savePreState(SharedPreferences pre,boolean[] b,int bg){
    	StringBuilder sb=new StringBuilder();    	
    	for(int i=0;i<b.length;i++){
    		sb.append(b[i]?1:0);    	
    	}
    	
    	SharedPreferences.Editor editor=pre.edit();
    	editor.putString("ps",sb.toString() );
    	editor.putInt("pbs", bg);
    	editor.commit();        	        	
    }
    
    /**
     * True only when the character at pos is '1'; pos must be less than the string length or
     * substring throws.
     */
    private boolean getPreState(String s,int pos){
    	return (s.substring(pos, pos+1)).equals("1");
    }
    
    /**
     * Four summary buffers, allocated by BatterySaveThread and read by handler; see the index
     * order at OPERATE_DONE.
     */
    private StringBuffer[] sb;
    
    /**
     * A target state of off goes to sb[0] and on to sb[1]; a failed operation adds the
     * "unsupported" suffix. fromHtml turns the four &nbsp; into an indent and <br> into a newline,
     * and appending keeps only the plain text.
     */
    private void setDetail(boolean state,boolean ope,int string_id){    	
    	if(ope&&!state){
    		sb[0].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(string_id)+"<br>"));
    	}
    	else if(ope&&state){
    		sb[1].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(string_id)+"<br>"));
    	}
    	else if(!ope&&!state){
    		sb[0].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(string_id)+"("+getResources().getString(R.string.unsupport)+")"+"<br>"));
    	}
    	else if(!ope&&state){
    		sb[1].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(string_id)+"("+getResources().getString(R.string.unsupport)+")"+"<br>"));
    	}
    }
    
    /**
     * Every call in this class passes ope as true; light is either -1 for automatic or a percent.
     */
    private void setBgDetail(boolean ope,int light){
    	if(ope){
    		if(light==-1)
    			sb[3].append(Html.fromHtml(getResources().getString(R.string.bglight)+"("+getResources().getString(R.string.auto)+")"));	
        	else
        		sb[3].append(Html.fromHtml(getResources().getString(R.string.bglight)+"("+light+"%)"));	
        		  		
    	}
    	else{        		
    		sb[3].append(Html.fromHtml(getResources().getString(R.string.bglight)+"("+getResources().getString(R.string.unsupport)+")"));	
    	}
    }
    
    /**
     * Always writes two lines, voice then vibration, each on or off; a failed ringer change marks
     * both as unsupported.
     */
    private void setVoiceDetail(boolean voiceState,boolean vibrationState,boolean ope){
    	if(ope){
    		if(voiceState&&vibrationState){
    			sb[2].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.voice)+"("+getResources().getString(R.string.on)+")"+"<br>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.vibration)+"("+getResources().getString(R.string.on)+")"+"<br>"));
    		}   			
    		else if(voiceState&&!vibrationState){
    			sb[2].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.voice)+"("+getResources().getString(R.string.on)+")"+"<br>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.vibration)+"("+getResources().getString(R.string.off)+")"+"<br>"));
    		}
    		else if(!voiceState&&vibrationState){
    			sb[2].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.voice)+"("+getResources().getString(R.string.off)+")"+"<br>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.vibration)+"("+getResources().getString(R.string.on)+")"+"<br>"));
    		}
    		else if(!voiceState&&!vibrationState){
    			sb[2].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.voice)+"("+getResources().getString(R.string.off)+")"+"<br>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.vibration)+"("+getResources().getString(R.string.off)+")"+"<br>"));
    		}
    	}
    	else{        		
    		sb[2].append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.voice)+"("+getResources().getString(R.string.unsupport)+")"+"<br>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.vibration)+"("+getResources().getString(R.string.unsupport)+")"+"<br>"));
    	}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdmobBanner!=null)
			mAdmobBanner.destroy();
	}

	/**
	 * Serves the fixed list of pre-inflated pages, using the list it is given in place of its
	 * default. instantiateItem adds the page and returns the page itself as the key, so
	 * isViewFromObject is an identity check and destroyItem removes that same view.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private ArrayList<View> mListViews=new ArrayList<View>();
	    public MyViewPagerAdapter(ArrayList<View> mListViews) {          
			this.mListViews = mListViews;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {		      
	   		container.removeView(mListViews.get(position));
	    }
	      
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	container.addView(mListViews.get(position), 0);  	
	    	return mListViews.get(position);
	    }
	    
	    @Override
	    public int getCount() {          
	    	return mListViews.size(); 
	    }
	      
	    @Override
	    public boolean isViewFromObject(View view, Object object) {             
	    	return view==object; 
	    }
	}
	/**
	 * The screen starts in the charging layout until a receiver callback says otherwise;
	 * charging_state holds one of the four constants below.
	 */
	private boolean charging_right_now=true;
	private final static int KUAISU_STATE=1;
	private final static int XUNHUAN_STATE=2;
	private final static int JUNLIU_STATE=3;
	private final static int FULL_STATE=4;
	private int charging_state=KUAISU_STATE;

	@Override
	public void batteryChanged() {
		initTextView();
	}
	
	/**
	 * The pager pages in order, switches then charge state; the adapter uses this list as its own.
	 */
	private ArrayList<View> mListViews;	
	
    private IntentFilter filter;  
    private BatteryChangeReceiver mReceiver;  
    private LayoutInflater mLayoutInflater;
    
    private TextView tv_waitTime;
    private TextView tv_call2g;
    private TextView tv_call3g;
    private TextView tv_music;
    private TextView tv_video;
    private TextView tv_wifi;
    
    private ImageButton mSettingsBtn;
    private ImageButton mMoreAppBtn;
    private Button mSwitchBtn;    
    private ImageView mSwitchWifi;
    private ImageView mSwitchBluetooth;
    private ImageView mSwitchGps;
    private ImageView mSwitchFly;
    private ImageView mSwitchBright;
    
    private ViewPager mViewPager;
    private LinearLayout layoutListview;
    
    private LinearLayout mSwtichLayout;
    private MyViewPagerAdapter mMyViewPagerAdapter;        
    private LinearLayout mChargeStateLayout;
    
    private ImageView mChargingIV;
    private ImageView mBatteryImageOutIV;
	private ImageView mBatteryImageInIV;
	private TextView mPercentTV;
	private BaseBatteryView mBatteryView;
    private ImageView mChargeStateIV;
    
    /**
     * Cached only while charging and reset to null when charging stops, so it is fetched again on
     * the next charge.
     */
    private AnimationDrawable mChargingAnim;
    
    private SharedPreferences pre;
    
    private LinearLayout adLayout;
    private AdView mAdmobBanner;
    
	@Override
	public void batteryCharging() {
		charging_right_now=true;
		mBatteryView.batteryCharging();
		int newValue=pre.getInt("bv", 100);
        if(newValue>0&&newValue<=80) charging_state=KUAISU_STATE;
        else if(newValue>80&&newValue<=97)charging_state=XUNHUAN_STATE;
        else if(newValue>97)charging_state=JUNLIU_STATE;
        initView();
	}

	@Override
	public void batteryDisCharging() {	
		charging_right_now=false;
		mBatteryView.batteryDisCharging();
		initView();
	}

	@Override
	public void batteryFull() {
		charging_right_now=true;
		charging_state=FULL_STATE;
		mBatteryView.batteryFull();
		initView();
	}
}
