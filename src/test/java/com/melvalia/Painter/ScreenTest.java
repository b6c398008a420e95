/*
 * Checks what the first start shows and the screen-level controls. Each test starts a fresh
 * activity, so on entry the whatsnew and start dialogs have already been shown. about opens the
 * About list and clicks one item, and menuKey sends a menu key press. The listener and isFirstTime
 * tests call the activity's fields and methods directly.
 */
package com.melvalia.Painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the About and contact dialogs, the info screen, the menu key and the public calls. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
	private PaintItActivity mActivity;

	@Before
	public void setUp()
	{
		mActivity = PaintScreen.start();
	}

	private String title(Dialog dialog)
	{
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Picks item `which` of the About dialog and returns the activity that it started, if any. */
	private Intent about(int which)
	{
		mActivity.findViewById(R.id.about).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Returns null when the item shows a dialog instead of starting an activity, as item 1
		// does.
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private void menuKey()
	{
		// Only the key-down is sent; it alone is expected to toggle the toolbar.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void startShowsTheToolbarTheInfoToastAndTheWhatsNewAndStartDialogs()
	{
		ViewGroup toolbar = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.hsv)).getChildAt(0);
		// The toolbar is the single child of the scroll view hsv and holds eleven controls.
		assertEquals(11, toolbar.getChildCount());
		assertTrue(mActivity.findViewById(R.id.share).hasOnClickListeners());
		assertEquals(mActivity.getString(R.string.toast_info), ShadowToast.getTextOfLatestToast());
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			titles.add(title(dialog));
		}
		// Exactly two dialogs are expected, in this order: whatsnew, then the one titled with the
		// app name.
		assertEquals(List.of(mActivity.getString(R.string.whatsnew), mActivity.getString(R.string.app_name)), titles);
	}

	@Test
	public void theWhatsNewDialogShowsOnlyOnTheFirstStartOfAVersion()
	{
		// reset clears the record of shown dialogs; the second start then shows only one, since
		// whatsnew was already seen for this version.
		ShadowDialog.reset();
		PaintScreen.start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aboutOpensInfoWhatsNewMailBlogAndMarket()
	{
		assertEquals(InfoActivity.class.getName(), about(0).getComponent().getClassName());
		assertEquals(null, about(1));
		assertEquals(mActivity.getString(R.string.whatsnew), title(ShadowDialog.getLatestDialog()));
		Intent mail = about(2);
		assertEquals("mailto:support@painter.example", mail.getDataString());
		// The subject begins with the app name and version followed by " on ", with more text
		// after that.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("About Painter 1.0 on "));
		assertEquals("http://blog.painter.example/", about(3).getDataString());
		// Item 3 opens the blog and item 4 the market search, both as http links.
		assertEquals("http://market.android.com/search?q=pub:SamplePublisher", about(4).getDataString());
	}

	@Test
	public void theInfoScreenButtonClosesIt()
	{
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		info.findViewById(R.id.info_button).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void theMenuKeyHidesAndShowsTheToolbarAndEndsKidsMode()
	{
		View toolbar = mActivity.findViewById(R.id.hsv);
		View ad = mActivity.findViewById(R.id.ad);
		menuKey();
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
		mActivity.findViewById(R.id.kids).performClick();
		menuKey();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// Bringing the toolbar back with the menu key also turns kids mode off.
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertFalse(mActivity.mKidsMode);
	}

	@Test
	public void theContactAndMoreListenersOpenBlogMailAndMarket()
	{
		View view = mActivity.mMyView;
		mActivity.mContactListener.onClick(view);
		assertEquals(mActivity.getString(R.string.info_contact), title(ShadowDialog.getLatestDialog()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("http://blog.painter.example/", shadowOf(mActivity).getNextStartedActivity().getDataString());
		mActivity.mContactListener.onClick(view);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("mailto:support@painter.example", shadowOf(mActivity).getNextStartedActivity().getDataString());
		mActivity.mMoreListener.onClick(view);
		// The more listener uses the market scheme, unlike the http link of About item 4.
		assertEquals("market://search?q=pub:SamplePublisher", shadowOf(mActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void isFirstTimeIsTrueOncePerKey()
	{
		assertTrue(mActivity.isFirstTime("tip"));
		// A second call with the same key is false, and a new key is true again, so the answer is
		// kept per key.
		assertFalse(mActivity.isFirstTime("tip"));
		assertTrue(mActivity.isFirstTime("other tip"));
	}
}
