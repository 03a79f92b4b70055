/*
 * Supplies the default colourful bitmaps and the charging offset for the battery view, picking
 * both by screen density; only the two-argument constructor loads them, right after the base
 * setup.
 */
package com.teltetec.battery.batteryview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.teltetec.battery.R;

public class DefaultColorfulBatteryView extends BaseBatteryView {

	public DefaultColorfulBatteryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefaultColorfulBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmapRes();
	}

	public DefaultColorfulBatteryView(Context context) {
		super(context);
	}

	@Override
	public void initBitmapRes() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bitmaps decode scaled by device density over inDensity: a 240 dpi screen gets 240/240,
		// full size, while a 160 dpi screen gets 160/280, about 0.57. indexX follows the same
		// buckets.
		if (dm.densityDpi >= 240) {
			indexX = 50;
			options.inDensity = 240;
		} else if (dm.densityDpi < 240 && dm.densityDpi >= 160) {
			indexX = 28;
			options.inDensity = 280;
		} else if (dm.densityDpi < 160) {
			indexX = 19;
			options.inDensity = 300;
		}
		battery_out = BitmapFactory.decodeResource(getResources(),
				R.drawable.battery_out_defaultcolorful, options);
		battery_in = BitmapFactory.decodeResource(getResources(),
				R.drawable.battery_in_defaultcolorful, options);
		elecBattery[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.charging1_default, options);
		elecBattery[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.charging2_default, options);
		batterBack = BitmapFactory.decodeResource(getResources(),
				R.drawable.battery_back_default, options);
	}

	@Override
	public void releaseRes() {
		// The draw code checks isRecycled, so after this call the view stops drawing these images.
		battery_out.recycle();
		battery_in.recycle();
		elecBattery[0].recycle();
		elecBattery[1].recycle();
		batterBack.recycle();
	}

}
