/*
 * Shows a store notification about a new app or an app update, at most once per news item, on
 * every seventh call to init. init keeps a launch counter in the activity's private preferences
 * and calls fireNews when it passes the threshold. fireNews starts a background thread that sends
 * device and app details in the User-Agent header. It reads one semicolon-separated line from the
 * news server. If that news is newer than the last one shown and advertises a higher version code
 * than the one installed, it posts a notification that opens the store page. init must run first,
 * because the thread reads mAct and not its argument.
 */
package com.melvalia.Painter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class ESNewsManager
{
	public static final int MSG_ID_NEWAPP = 0;
	public static final int MSG_ID_NEWVERSION = 1;
	
	static final int NEWSSERVER_PREFIX = 0;
	static final int NEWSSERVER_NB = 1;
	static final int NEWSSERVER_MSGTYPE = 2;
	static final int NEWSSERVER_MSG = 3;
	static final int NEWSSERVER_APPNAME = 4;
	static final int NEWSSERVER_APPPACKAGE = 5;
	static final int NEWSSERVER_APPVERSIONCODE = 6;
	
	static final String SEPARATOR = ";";
	static final String PREFIX = "ES";
	
	private static final String PREF_NEWS_COUNT = "es.news.count";
	private static final String PREF_NEWS_LAST = "es.news.last";
	private static final int COUNT_BEFORE_NEWS = 5;
	private static final int ES_NEWS_VERSION = 2;
	
	private static final String URL_NEWS_SERVER = "http://news.example/news";
	private static final String PREFIX_URL_MARKET = "market://details?id=";
	
	// Activity used by the news thread
	public static Activity mAct = null; 
	
	/**
	 * The count is 0 to 5, stored as 1 to 6 on successive calls, so the seventh call reads 6 and
	 * fires. Any exception, such as a preferences failure, is swallowed so app startup is never
	 * interrupted.
	 */
	static void init(Activity act)
	{
		mAct=act;
		try
		{
			// Init
			SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
			int count = prefs.getInt(PREF_NEWS_COUNT, 0);
			
			if (count>COUNT_BEFORE_NEWS)
			{
				// Time to post news
				prefs.edit().putInt(PREF_NEWS_COUNT, 0).commit();
				
				// Query the news server
				fireNews(act);
			}
			else
			{
				// Increase count
				count++;
				prefs.edit().putInt(PREF_NEWS_COUNT, count).commit();
			}
			
						
		} 
		catch (Exception e)
		{
			// do nothing
		}
	}
	
	static void fireNews(Activity act)
	{
		// Read Server News
		Thread networkThread = new Thread() 
		{
			public void run() 
			{
				try
				{	
					// Resolve user-agent
					String currentPackageName = mAct.getPackageName(); 
					// The result has the form "ES;2;<model>;<sdk>;<package>;<versionCode>;" and
					// has a trailing separator.
					String useragent = PREFIX+SEPARATOR+
							ES_NEWS_VERSION+
							SEPARATOR+
							Build.MODEL+
							SEPARATOR+
							Build.VERSION.SDK+SEPARATOR+
							currentPackageName + SEPARATOR+
							mAct.getPackageManager().getPackageInfo(currentPackageName, 0).versionCode+SEPARATOR;

					DefaultHttpClient client = new DefaultHttpClient();
					URL newsURL = new URL(URL_NEWS_SERVER);
					
					client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, useragent);
					HttpResponse res = client.execute(new HttpGet(newsURL.toURI()));
		
					BufferedReader in = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
					
			
					// Only the first line of the response is used.
					String inputLine = in.readLine();
					in.close();
					client.getConnectionManager().shutdown();
					if (inputLine.startsWith(PREFIX))
					{
						// The expected fields are prefix, news number, message type, text, app
						// name, package and version code. An example is "ES;4;1;text;Name;pkg;12",
						// which splits into indices 0 to 6.
						String respArray[] = inputLine.split(SEPARATOR);
					
						SharedPreferences prefs = mAct.getPreferences(Context.MODE_PRIVATE);
						
						int last_news = prefs.getInt(PREF_NEWS_LAST,-1);
												
						int news_number = Integer.parseInt(respArray[NEWSSERVER_NB]); 				
						int news_app_code = Integer.parseInt(respArray[NEWSSERVER_APPVERSIONCODE]);
						
						// This stays -1 when the advertised package is not installed, so any
						// version code of a new app passes the check.
						int installed_app_versioncode = -1;
						try
						{
							installed_app_versioncode = mAct.getPackageManager().getPackageInfo(respArray[NEWSSERVER_APPPACKAGE],0).versionCode;
						} catch (PackageManager.NameNotFoundException e)
						{

						}
						
						// last_news defaults to -1, so the first news with a number of 0 or more
						// qualifies.
						if (news_number>last_news && news_app_code>installed_app_versioncode)
						{
							// Show news...
							// Creates the intent
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse(PREFIX_URL_MARKET+respArray[NEWSSERVER_APPPACKAGE]));
							Notification notification = new Notification(R.drawable.icon,
									mAct.getResources().getString(R.string.electricsheepnews),
									System.currentTimeMillis());
							NotificationManager mNM = (NotificationManager)mAct.getSystemService(Context.NOTIFICATION_SERVICE);
							
							String notif_title = "";
							// For an unknown message type the title stays empty.
							switch (Integer.parseInt(respArray[NEWSSERVER_MSGTYPE]))
							{
							case MSG_ID_NEWAPP:
								notif_title=mAct.getResources().getString(R.string.news_newapp);
								break;
							case MSG_ID_NEWVERSION:
								notif_title=mAct.getResources().getString(R.string.news_appupdate);
								break;
							}
							
							notification.setLatestEventInfo(mAct, 
									notif_title, 
									respArray[NEWSSERVER_APPNAME],
									PendingIntent.getActivity(mAct, 0, marketIntent,PendingIntent.FLAG_UPDATE_CURRENT));
							// The number is saved before notifying, so the same news is not shown
							// again on a later fire.
							prefs.edit().putInt(PREF_NEWS_LAST, news_number).commit(); // Update news number!
							// A fixed id of 1 means a newer news item replaces any earlier
							// notification.
							mNM.notify(1, notification); // Show notification
						}
						
						
					}
					
					
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
			}
		};
		networkThread.start();
	}
}
