/*
 * Checks that a launch counted as the seventh reads the news from a local NewsServer and posts
 * either one notification or none. setUp starts the server and stores a launch count of 6 in the
 * activity's preferences before any activity exists. startAndReadNews then starts the activity,
 * waits for the news thread and returns the notification shadow. tearDown stops the server.
 */
package com.melvalia.Painter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import example.news.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The news check on the 7th launch, against the news server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ESNewsManagerTest
{
	private NewsServer mServer;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception
	{
		// Both tests get this same answer; the first expects es.news.last to become 4 after
		// showing it, and the second stores 4 beforehand.
		mServer = new NewsServer("ES;4;0;Try it;Sketch Pad;com.example.sketchpad;3");
		// The activity's own preferences, as getPreferences names them; six launches so far.
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("PaintItActivity", Context.MODE_PRIVATE);
		mPrefs.edit().putInt("es.news.count", 6).commit();
	}

	@After
	public void tearDown()
	{
		mServer.stop();
	}

	/** Starts the app and waits for its news thread to end. */
	private ShadowNotificationManager startAndReadNews() throws Exception
	{
		PaintItActivity activity = PaintScreen.start();
		// Finds the news thread by its class being nested in ESNewsManager and waits at most ten
		// seconds for it, so a fetch that hangs shows up as failed assertions rather than blocking
		// the run.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getClass().getEnclosingClass() == ESNewsManager.class)
			{
				thread.join(10000);
			}
		}
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void newerNewsAboutAnAppNotInstalledPostsItsNotification() throws Exception
	{
		Notification news = startAndReadNews().getNotification(1);
		assertEquals("New app", String.valueOf(shadowOf(news).getContentTitle()));
		assertEquals("Sketch Pad", String.valueOf(shadowOf(news).getContentText()));
		// Checks that the notification opens the market page of the package named in the news
		// line.
		assertEquals("market://details?id=com.example.sketchpad",
				shadowOf(news.contentIntent).getSavedIntent().getDataString());
		assertEquals(4, mPrefs.getInt("es.news.last", -1));
	}

	@Test
	public void newsNotAboveTheLastShownPostsNone() throws Exception
	{
		mPrefs.edit().putInt("es.news.last", 4).commit();
		// With the last-shown value already at 4, the same news posts nothing.
		assertEquals(0, startAndReadNews().size());
	}
}
