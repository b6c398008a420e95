/*
 * Shared helpers for the Robolectric tests. start builds PaintItActivity through its full
 * lifecycle. touch and stroke send synthetic finger events, pixel renders a view into a bitmap to
 * read one colour back, pickColor works the colour picker, and brush reads the activity's private
 * Paint by reflection.
 */
package com.melvalia.Painter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the app as Robolectric starts it, and what a finger does and the eye sees on it. */
final class PaintScreen
{
	static PaintItActivity start()
	{
		return Robolectric.buildActivity(PaintItActivity.class).setup().get();
	}

	static void touch(View view, int action, float x, float y)
	{
		// Down time, event time and meta state are all 0, and the event is recycled once it has
		// been dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A horizontal stroke at height y, from x1 to x2. */
	static void stroke(View view, float x1, float x2, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x1, y);
		// A midpoint move between the down and the up gives the view a path with at least two
		// segments.
		touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
		touch(view, MotionEvent.ACTION_MOVE, x2, y);
		touch(view, MotionEvent.ACTION_UP, x2, y);
	}

	/** The colour that the view shows at (x, y). */
	static int pixel(View view, int x, int y)
	{
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown.getPixel(x, y);
	}

	/** Picks the colour of the picker's cell (column, row) in the latest dialog. */
	static void pickColor(int column, int row)
	{
		// Idling lets the dialog opened by the preceding click be created and laid out before it
		// is looked up.
		ShadowLooper.idleMainLooper();
		Dialog picker = ShadowDialog.getLatestDialog();
		View palette = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// The palette is square with four cells to a row, so a quarter of its width is one cell;
		// touching the cell centre keeps clear of the edges.
		float cell = palette.getMeasuredWidth() / 4f;
		// Only an up is sent, which is the one action the palette acts on.
		touch(palette, MotionEvent.ACTION_UP, (column + 0.5f) * cell, (row + 0.5f) * cell);
	}

	static Paint brush(PaintItActivity activity) throws Exception
	{
		Field paint = PaintItActivity.class.getDeclaredField("mPaint");
		paint.setAccessible(true);
		return (Paint) paint.get(activity);
	}
}
