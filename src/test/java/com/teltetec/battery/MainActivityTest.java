package com.teltetec.battery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheEstimatesAndPercentForTheStoredLevel() {
		RuntimeEnvironment.getApplication().getSharedPreferences("batterysave", Context.MODE_PRIVATE)
				.edit().putInt("bv", 50).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		String[] expected = { " 25 hr  0 min", " 3 hr  20 min", " 2 hr  5 min", " 5 hr  5 min",
				" 2 hr  40 min", " 5 hr  5 min" };
		int[] ids = { R.id.tv_waittime, R.id.tv_call2g, R.id.tv_call3g, R.id.tv_music, R.id.tv_video,
				R.id.tv_wifi };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
		assertEquals("50%", ((TextView) activity.findViewById(R.id.percent)).getText().toString());
	}
}
