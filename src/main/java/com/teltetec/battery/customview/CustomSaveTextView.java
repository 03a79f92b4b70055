/*
 * After each layout, reports the view's top position on screen and its height to one statically
 * held listener, with x forced to 0 and the width set to the full screen width.
 */
package com.teltetec.battery.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * 自定义TextView
 */
public class CustomSaveTextView extends TextView {

	/**
	 * Static, so the listener is shared by all instances, and setVol on any one replaces it for
	 * all.
	 */
	private static ViewOnLayoutListener vol = null;

	private int[] location = new int[2];
	private int[] size = new int[2];

	public CustomSaveTextView(Context context) {
		super(context);
	}

	public CustomSaveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSaveTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVol(ViewOnLayoutListener vol) {
		CustomSaveTextView.vol = vol;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.getLocationOnScreen(location);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = this.getHeight();
		location[0] = 0;
		if (vol != null) {
			vol.onLayout(location, size);
		}
	}
}
