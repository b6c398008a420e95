/*
 * Renders the launched app into one PNG: first the activity's window, then a half-transparent dark
 * wash, then the latest dialog centred on top, as it appears over the screen.
 */
package com.melvalia.Painter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not part of the test run: does the host's part, starting PaintItActivity as Android
 * would, and saves what the screen shows (the main screen and the dialog on top) to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		PaintItActivity activity = Robolectric.buildActivity(PaintItActivity.class).setup().get();
		// Idles the main looper so the start dialogs are shown and laid out before anything is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		// Alpha 0x80 is about half opacity, which dims the screen behind the dialog.
		canvas.drawARGB(0x80, 0, 0, 0);
		// Centres the dialog; on a 480 by 800 screen, a 400 by 300 dialog is drawn from (40, 250).
		canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
		dialog.draw(canvas);
		// The path is relative to the working directory the test runs in, and the absolute form is
		// what gets printed.
		File png = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The screen is saved to " + png);
	}
}
