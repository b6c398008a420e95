/*
 * Covers the load, save and share buttons against the storage that Robolectric provides. Loading
 * is checked by answering the activity's pick request with a media-store picture. Saving is
 * checked through the toast that shows the written path, and sharing through the intent it starts.
 */
package com.melvalia.Painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Load, save and share: pictures to and from the device's storage and media store. */
@RunWith(RobolectricTestRunner.class)
public class PictureFilesTest
{
	private PaintItActivity mActivity;

	@Before
	public void setUp()
	{
		mActivity = PaintScreen.start();
	}

	/** A picture in the device's media store, whose file holds the bitmap if one is given. */
	private Uri mediaStorePicture(Bitmap bitmap) throws Exception
	{
		// Inserting the row gives a content URI; without a bitmap nothing is written behind it, so
		// reading it later is expected to fail.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picture = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (bitmap != null)
		{
			OutputStream out = mActivity.getContentResolver().openOutputStream(picture);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return picture;
	}

	/** Clicks load and answers the pick request with the picture. */
	private void pick(Uri picture)
	{
		mActivity.findViewById(R.id.load).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
		// The result goes back under request code 111 with RESULT_OK, as if the picker had
		// returned the picture.
		assertEquals(111, request.requestCode);
		shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void aPickedImageIsDrawnOnTheCanvas() throws Exception
	{
		Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		pick(mediaStorePicture(green));
		// After loading, pixel (100, 100) is expected to be green, so the 64 by 64 picture is
		// shown larger than its own size.
		assertEquals(Color.GREEN, PaintScreen.pixel(mActivity.mMyView, 100, 100));
	}

	@Test
	public void aPickWithNoFileShowsTheLoadingError() throws Exception
	{
		pick(mediaStorePicture(null));
		assertEquals(mActivity.getString(R.string.toast_loadingerror), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesAJpegUnderSdcardPaintAndShowsItsPath()
	{
		mActivity.findViewById(R.id.save).performClick();
		// The toast text is the saved path itself.
		File saved = new File(ShadowToast.getTextOfLatestToast());
		assertEquals("/sdcard/paint", saved.getParent());
		assertTrue(saved.getName().matches("paint_\\d+\\.jpg"));
		// The delete must succeed, which proves the file was written, and it leaves nothing behind
		// for other tests.
		assertTrue(saved.delete());
	}

	@Test
	public void aSaveThatCannotWriteShowsNoPath() throws Exception
	{
		File folder = new File("/sdcard/paint");
		folder.delete();
		// A plain file where the folder should be means the save cannot create its output.
		assertTrue(folder.createNewFile());
		try
		{
			int shown = ShadowToast.shownToastCount();
			mActivity.findViewById(R.id.save).performClick();
			// A save that fails shows no toast at all.
			assertEquals(shown, ShadowToast.shownToastCount());
		}
		finally
		{
			// The blocking file is removed even when an assertion fails.
			folder.delete();
		}
	}

	@Test
	public void shareSendsTheMediaStoreUriOfThePicture()
	{
		mActivity.findViewById(R.id.share).performClick();
		Intent share = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", picture.getScheme());
		// The share goes through the media store as a content URI, and no png file is left at the
		// root of the sdcard.
		assertFalse(new File("/sdcard/paint.png").exists());
	}
}
