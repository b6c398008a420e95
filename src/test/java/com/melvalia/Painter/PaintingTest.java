/*
 * Exercises the drawing view and toolbar through clicks and synthetic strokes, then reads pixels
 * or the brush to see the effect. Each test starts a fresh activity, and the assertions assume its
 * defaults: a red brush of width 5 on a black background.
 */
package com.melvalia.Painter;

import static com.melvalia.Painter.PaintScreen.brush;
import static com.melvalia.Painter.PaintScreen.pixel;
import static com.melvalia.Painter.PaintScreen.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Painting on MyView and the toolbar buttons that change the brush, the background and the modes. */
@RunWith(RobolectricTestRunner.class)
public class PaintingTest
{
	private PaintItActivity mActivity;
	private View mView;

	@Before
	public void setUp()
	{
		mActivity = PaintScreen.start();
		mView = mActivity.mMyView;
	}

	private void click(int id)
	{
		mActivity.findViewById(id).performClick();
	}

	@Test
	public void aTouchStrokeIsDrawnInTheBrushColour()
	{
		// A y of 100.5 centres the stroke on pixel row 100, so pixel (100, 100) lies on it and
		// (100, 150) does not.
		stroke(mView, 50, 150, 100.5f);
		assertEquals(Color.RED, pixel(mView, 100, 100));
		assertEquals(Color.BLACK, pixel(mView, 100, 150));
	}

	@Test
	public void aPickedBrushColourPaintsTheNextStroke()
	{
		click(R.id.color);
		// Cell (1, 2) is palette index 9, the hue at 240 degrees, which is pure blue.
		PaintScreen.pickColor(1, 2);
		// The pick itself dismisses the picker.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		stroke(mView, 50, 150, 100.5f);
		assertEquals(Color.BLUE, pixel(mView, 100, 100));
	}

	@Test
	public void aPickedBackgroundColourFillsTheDrawing()
	{
		stroke(mView, 50, 150, 100.5f);
		click(R.id.background);
		// Cell (3, 3) is index 15, white; the whole drawing then takes that colour, both over the
		// stroke and at (10, 300).
		PaintScreen.pickColor(3, 3);
		assertEquals(Color.WHITE, pixel(mView, 100, 100));
		assertEquals(Color.WHITE, pixel(mView, 10, 300));
	}

	@Test
	public void newClearsTheDrawingAndLeavesEraseMode()
	{
		stroke(mView, 50, 150, 100.5f);
		click(R.id.erase);
		click(R.id.new1);
		// After new, the stroke is gone. The erase_off toast shows that erase mode was left, and
		// the next stroke is red again.
		assertEquals(Color.BLACK, pixel(mView, 100, 100));
		assertEquals(mActivity.getString(R.string.erase_off), ShadowToast.getTextOfLatestToast());
		stroke(mView, 50, 150, 200.5f);
		assertEquals(Color.RED, pixel(mView, 100, 200));
	}

	@Test
	public void eraseStrokesPaintTheBackgroundUntilItIsLeft()
	{
		stroke(mView, 50, 150, 100.5f);
		click(R.id.erase);
		stroke(mView, 50, 150, 100.5f);
		// An erase stroke over the red line paints it back to the black background.
		assertEquals(Color.BLACK, pixel(mView, 100, 100));
		click(R.id.erase);
		stroke(mView, 50, 150, 200.5f);
		assertEquals(Color.RED, pixel(mView, 100, 200));
	}

	@Test
	public void kidsModeHidesTheToolbarAndRandomisesEachStroke() throws Exception
	{
		click(R.id.kids);
		assertEquals(View.GONE, mActivity.findViewById(R.id.hsv).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.ad).getVisibility());
		stroke(mView, 50, 150, 100.5f);
		assertNotEquals(Color.RED, brush(mActivity).getColor());
		assertNotEquals(5f, brush(mActivity).getStrokeWidth(), 0f);
		click(R.id.kids);
		assertFalse(mActivity.mKidsMode);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void theSizeSliderSetsTheStrokeWidth() throws Exception
	{
		// Each pair is a slider position and the stroke width it should give: 5 stays 5, 6 gives
		// 12 and 11 gives 33.
		int[][] widths = { { 5, 5 }, { 6, 12 }, { 11, 33 } };
		for (int[] width : widths)
		{
			click(R.id.size);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((SeekBar) dialog.findViewById(R.id.sizeSeek)).setProgress(width[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(width[1], brush(mActivity).getStrokeWidth(), 0f);
		}
	}

	@Test
	public void effectsSetEmbossToggleSprayAndDefaultClears() throws Exception
	{
		click(R.id.effect);
		ShadowAlertDialog effects = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 sets emboss, item 2 turns a blur filter on and then off again, and item 0 clears
		// any filter, even right after item 2 turned one on.
		effects.clickOnItem(1);
		assertTrue(brush(mActivity).getMaskFilter() instanceof EmbossMaskFilter);
		effects.clickOnItem(2);
		assertTrue(brush(mActivity).getMaskFilter() instanceof BlurMaskFilter);
		effects.clickOnItem(2);
		assertNull(brush(mActivity).getMaskFilter());
		effects.clickOnItem(2);
		effects.clickOnItem(0);
		assertNull(brush(mActivity).getMaskFilter());
	}
}
