/*
 * Callback receiving a view's screen position and size after layout.
 */
package com.teltetec.battery.customview;

public interface ViewOnLayoutListener {
	public void onLayout(int[] location, int[] size);
}
