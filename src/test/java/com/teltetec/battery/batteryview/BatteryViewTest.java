/*
 * Renders BaseBatteryView from a live MainActivity into a 480×200 bitmap with native graphics and
 * checks pixel colours. It expects green fill up to the stored level, a dark unfilled part, a
 * light edge, white percent text near the centre, and charging frames that change colour on
 * successive draws.
 */
package com.teltetec.battery.batteryview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.teltetec.battery.MainActivity;
import com.teltetec.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {

	@Test
	public void drawsTheFillUpToTheLevelAndAlternatesTheChargingFrames() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The level is stored after setup but before drawing, so onDraw reads 45: a point at 40%
		// of the inner width is filled and one at 50% is not.
		activity.getSharedPreferences("batterysave", Context.MODE_PRIVATE).edit().putInt("bv", 45).commit();
		BaseBatteryView view = (BaseBatteryView) activity.findViewById(R.id.battery_view);
		view.layout(0, 0, 480, 200);
		Bitmap bitmap = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Layout alone draws nothing here, so onDraw is called on the bitmap's canvas directly.
		view.onDraw(canvas);
		int width = view.battery_in.getWidth();
		int y = view.startY + view.battery_in.getHeight() / 4;
		assertEquals(0xFF66BB6A, bitmap.getPixel(view.startX + width * 40 / 100, y));
		assertEquals(0xFF263238, bitmap.getPixel(view.startX + width * 50 / 100, y));
		assertEquals(0xFFECEFF1, bitmap.getPixel(view.startX + width - 2, y));
		int white = 0;
		// White pixels are counted in an 80×40 box around the centre (240, 100) rather than
		// matching exact glyph positions.
		for (int x = 200; x < 280; x++) {
			for (int ty = 80; ty < 120; ty++) {
				white += bitmap.getPixel(x, ty) == 0xFFFFFFFF ? 1 : 0;
			}
		}
		assertTrue("the percent text", white > 20);

		// After batteryCharging the test expects yellow at the frame's centre on the first draw
		// and orange on the next, so each draw moves one frame.
		activity.batteryCharging();
		int frameX = view.startX - view.elecBattery[0].getWidth() + view.indexX
				+ view.elecBattery[0].getWidth() / 2;
		int frameY = view.startY + view.battery_out.getHeight() / 2;
		view.onDraw(canvas);
		assertEquals(0xFFFFEB3B, bitmap.getPixel(frameX, frameY));
		view.onDraw(canvas);
		assertEquals(0xFFFF5722, bitmap.getPixel(frameX, frameY));
	}
}
