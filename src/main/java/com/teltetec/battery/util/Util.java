/*
 * Turns a remaining-time estimate into hours and minutes, computing the minutes as capacity times
 * rate times health, and formats it either as a fixed pattern or in the device's language. It also
 * opens the main screen.
 */
package com.teltetec.battery.util;

import android.content.Context;
import android.content.Intent;

import com.teltetec.battery.MainActivity;

import java.util.Locale;

public class Util {

	/**
	 * E.g. cap 3000, baseData 0.02, health 1.5 rounds to 90 minutes: addType 1 gives "1:30", -1
	 * gives " 1 hr  30 min", any other value an empty string.
	 */
	public static String getLeftTime(float health,int cap, float baseData,int addType) {
		int xTime = Math.round(cap * baseData * health);
		int hour = xTime / 60;
		// Minutes are not zero-padded, so 65 minutes becomes "1:5" with addType 1.
		int min = xTime % 60;
		String sMin = String.valueOf(min);
		String sHour = String.valueOf(hour);
		StringBuffer buffer = new StringBuffer();
		if(addType==1){
			buffer.append(sHour).append(":").append(sMin);
		}else if(addType==-1){
			buffer.append(" ").append(sHour).append(" ").append("hr");
			buffer.append("  ").append(sMin).append(" ").append("min");
		}
		return buffer.toString();
	}

	public static String getLeftTimeInLanguage(float health,int cap, float baseData) {
		int xTime = Math.round(cap * baseData * health);
		int hour = xTime / 60;
		int min = xTime % 60;
		return formatTime(String.valueOf(hour), String.valueOf(min));
	}

	public static String formatTime(String hr, String min) {
		// Only Chinese, English and Japanese get their own wording; any other language gets the
		// short hr/min form.
		String language = Locale.getDefault().getLanguage();
		if ("zh".equals(language)) {
			return new StringBuilder().append(hr).append(" 小时 ").append(min).append(" 分钟").toString();
		} else if ("en".equals(language)) {
			return new StringBuilder().append(hr).append(" hours ").append(min).append(" minutes").toString();
		} else if ("ja".equals(language)) {
			return new StringBuilder().append(hr).append(" 時間 ").append(min).append(" 分").toString();
		}
		return new StringBuilder().append(hr).append(" hr ").append(min).append(" min").toString();
	}

	/**
	 * 跳转到主页
	 *
	 * @param context 上下文环境
	 * @param keyValue 附加到Intent的键值对
	 */
	public static void goHomePage(Context context, String[] keyValue){
		final Intent i = new Intent(context, MainActivity.class);
		// A non-null array must hold at least two entries; only the first pair is added as an
		// extra.
		if(keyValue != null){
			i.putExtra(keyValue[0],keyValue[1]);
		}		
		// Clears activities above an existing MainActivity so it comes back to the top instead of
		// stacking.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
}
