// Stand-in for the analytics service: the service is not rebuilt. Each call logs what it got.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		// Nothing leaves the device here, unlike Flurry, which reports sessions to its servers.
		Log.i(TAG, "session started for " + context.getPackageName() + " with key " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended for " + context.getPackageName());
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
