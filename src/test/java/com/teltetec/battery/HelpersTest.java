/*
 * Robolectric tests of two helpers. Util.goHomePage is checked through the intent it starts.
 * CustomSaveTextView's layout callback is checked by laying the view out inside a padded frame and
 * comparing what its listener receives with the view's real screen position.
 */
package com.teltetec.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.teltetec.battery.customview.CustomSaveTextView;
import com.teltetec.battery.customview.ViewOnLayoutListener;
import com.teltetec.battery.util.DeHackClass;
import com.teltetec.battery.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void goHomePageOpensTheMainScreenWithTheExtra() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The array is read as a key followed by its value, so the extra from is expected to carry
		// widget.
		Util.goHomePage(activity, new String[] { "from", "widget" });
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("widget", home.getStringExtra("from"));
		// CLEAR_TOP means a MainActivity already in the task is brought forward, and the
		// activities above it are closed.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(new DeHackClass().deHack(activity));
	}

	@Test
	public void customSaveTextViewReportsItsStripAfterLayout() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final int[][] seen = new int[2][];
		CustomSaveTextView view = new CustomSaveTextView(activity);
		view.setText("detail");
		view.setVol(new ViewOnLayoutListener() {
			public void onLayout(int[] location, int[] size) {
				seen[0] = location.clone();
				seen[1] = size.clone();
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.setPadding(30, 40, 0, 0);
		root.addView(view, new FrameLayout.LayoutParams(100, 50));
		activity.setContentView(root);
		// The layout pass runs on the main looper, so the looper is idled before the positions or
		// the listener's values are read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] onScreen = new int[2];
		view.getLocationOnScreen(onScreen);
		assertEquals(30, onScreen[0]);
		// The listener gets x as 0 rather than the view's 30, but it gets the view's real y, which
		// includes the 40 padding and whatever lies above the content.
		assertArrayEquals(new int[] { 0, onScreen[1] }, seen[0]);
		// The reported width is the whole display width, not the view's 100; only the height, 50,
		// is the view's own.
		assertArrayEquals(new int[] { activity.getResources().getDisplayMetrics().widthPixels, 50 }, seen[1]);
	}
}
