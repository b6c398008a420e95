/*
 * Builds a sixteen-colour palette dialog and reports one chosen colour. The constructor fills
 * mColors before any view exists. onCreate then installs PaletteView, which draws mColors four to
 * a row and maps a finger lift back to the same index with row * COLUMNS + column. That view calls
 * the listener and dismisses the dialog.
 */
package com.melvalia.Painter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a 4 x 4 palette whose first cell is the colour it starts from, then twelve hues
 * from red round the wheel, then black, grey and white. Lifting the finger on a cell hands its
 * colour to the listener once and closes the dialog.
 */
public class ColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	private static final int COLUMNS = 4;
	private static final int HUES = 12;

	private final OnColorChangedListener mListener;
	/**
	 * Holds sixteen cells: index 0 is the starting colour, 1 to 12 are the hues and 13 to 15 are
	 * black, grey and white, so HUES + 3 must stay below COLUMNS * COLUMNS.
	 */
	private final int[] mColors = new int[COLUMNS * COLUMNS];

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor)
	{
		super(context);
		mListener = listener;
		mColors[0] = initialColor;
		for (int i = 0; i < HUES; i++)
		{
			// Hues step by 360 / 12 = 30 degrees at full saturation and value. For example, i = 0
			// gives red at 0, i = 4 gives green at 120, and i = 8 gives blue at 240, stored at
			// index 9, which is column 1, row 2.
			mColors[i + 1] = Color.HSVToColor(new float[] { i * 360f / HUES, 1, 1 });
		}
		mColors[HUES + 1] = Color.BLACK;
		mColors[HUES + 2] = Color.GRAY;
		mColors[HUES + 3] = Color.WHITE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.colorpickertitle);
		setContentView(new PaletteView(getContext()));
	}

	private class PaletteView extends View
	{
		private final Paint mCellPaint = new Paint();
		private final int mCellSize;

		PaletteView(Context c)
		{
			super(c);
			// A cell is 48 density-independent pixels; at density 2.0 a cell is 96 pixels and the
			// grid is 384 by 384.
			mCellSize = (int) (48 * c.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The measure specs are ignored, so the view always asks for the full square grid.
			setMeasuredDimension(COLUMNS * mCellSize, COLUMNS * mCellSize);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			for (int i = 0; i < mColors.length; i++)
			{
				int left = (i % COLUMNS) * mCellSize;
				int top = (i / COLUMNS) * mCellSize;
				mCellPaint.setColor(mColors[i]);
				canvas.drawRect(left, top, left + mCellSize, top + mCellSize, mCellPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Integer division picks the cell, clamped to 0..3 so a lift outside the grid
				// still chooses the nearest edge cell; x = 100 with 48-pixel cells gives column 2.
				int column = Math.min(COLUMNS - 1, Math.max(0, (int) event.getX() / mCellSize));
				int row = Math.min(COLUMNS - 1, Math.max(0, (int) event.getY() / mCellSize));
				mListener.colorChanged(mColors[row * COLUMNS + column]);
				dismiss();
			}
			// Returning true for every action, including the down, keeps the gesture coming to
			// this view until its up.
			return true;
		}
	}
}
