/*
 * Drives a real crash through the handler that the first start installs, then a second start,
 * which is expected to find the saved report and offer it. reportOffer picks the offer out of
 * every dialog shown so far by its title.
 */
package com.melvalia.Painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Crash reports: saved by the uncaught-exception handler, offered by mail on the next start. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest
{
	private static AlertDialog reportOffer(PaintItActivity activity)
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			// Matching on the title keeps other start-up dialogs from being taken for the offer.
			if (activity.getString(R.string.bug_title).equals(String.valueOf(shadowOf(dialog).getTitle())))
			{
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void aCrashIsOfferedByMailOnTheNextStart() throws Exception
	{
		PaintScreen.start();
		Thread crashing = new Thread()
		{
			public void run()
			{
				throw new IllegalStateException("the brush broke");
			}
		};
		crashing.start();
		// Joining ensures the handler has written its report file before the second start looks
		// for it.
		crashing.join();

		PaintItActivity activity = PaintScreen.start();
		AlertDialog offer = reportOffer(activity);
		assertNotNull(offer);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the mail intent is recorded before it is read.
		ShadowLooper.idleMainLooper();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.bug), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: the brush broke"));
		// The click also removes every report file, so no later start offers this crash again.
		assertEquals(0, activity.getFilesDir().list().length);
	}

	@Test
	public void aStartWithNoReportOffersNoMail()
	{
		assertNull(reportOffer(PaintScreen.start()));
	}
}
