/*
 * Saves crash reports and later offers them by mail. getInstance gives the one shared reporter.
 * Init must run before a crash so that this is the default handler and has a context, since
 * uncaughtException reads mContext for the version and to open the file. Each crash becomes one
 * file named by the current milliseconds. CheckErrorAndSendMail gathers every such file into one
 * mail body, and either answer of its dialog deletes them all.
 */
package com.melvalia.Painter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Crash reports. As the default uncaught-exception handler it saves each crash as a report file in
 * the app's private files, then hands the exception on to the handler that was there before it.
 * On the next start CheckErrorAndSendMail offers to mail the saved reports to support.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
	private static final String REPORT_SUFFIX = ".stacktrace";
	private static final String SUPPORT_MAIL = "support@painter.example";
	private static ErrorReporter sInstance;

	/**
	 * Holds whatever handler was the default when Init first ran; it may be null, in which case a
	 * crash is only saved.
	 */
	private Thread.UncaughtExceptionHandler mPreviousHandler;
	private Context mContext;

	public static synchronized ErrorReporter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ErrorReporter();
		}
		return sInstance;
	}

	public void Init(Context context)
	{
		// The application context, not the activity passed in, is what the handler keeps for
		// writing files later.
		mContext = context.getApplicationContext();
		// Every creation of the activity calls Init; the handler before this one is kept only once.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void uncaughtException(Thread thread, Throwable e)
	{
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		// The report is three header lines followed by the full stack trace, causes included, as
		// printStackTrace writes it.
		String report = "Date: " + new Date() + "\n"
				+ "Version: " + PaintItActivity.getVersionName(mContext.getPackageManager(), mContext.getPackageName()) + "\n"
				+ "Device: " + Build.MODEL + " Android " + Build.VERSION.RELEASE + "\n"
				+ trace;
		try
		{
			// The file is private to the app, and its suffix is what CheckErrorAndSendMail filters
			// on; two crashes in the same millisecond would share one file name.
			FileOutputStream out = mContext.openFileOutput(System.currentTimeMillis() + REPORT_SUFFIX, Context.MODE_PRIVATE);
			out.write(report.getBytes("UTF-8"));
			out.close();
		}
		catch (IOException ioe)
		{
			Log.e(ErrorReporter.class.getName(), "crash report not saved", ioe);
		}
		if (mPreviousHandler != null)
		{
			// The exception is passed on only after the file is written, so the earlier handler
			// still sees every crash.
			mPreviousHandler.uncaughtException(thread, e);
		}
	}

	public void CheckErrorAndSendMail(final Context context)
	{
		final File[] reports = context.getFilesDir().listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(REPORT_SUFFIX);
			}
		});
		// listFiles gives null when the directory cannot be read; in that case, as with no
		// reports, no dialog is shown.
		if (reports == null || reports.length == 0)
		{
			return;
		}
		final StringBuilder body = new StringBuilder(context.getString(R.string.bug_detail));
		for (File report : reports)
		{
			try
			{
				// The whole file is read in one go. A report that cannot be read is logged and
				// left out of the body, yet it is still deleted after the answer.
				byte[] data = new byte[(int) report.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(report));
				in.readFully(data);
				in.close();
				body.append("\n\n").append(new String(data, "UTF-8"));
			}
			catch (IOException e)
			{
				Log.e(ErrorReporter.class.getName(), "crash report not read", e);
			}
		}

		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					Intent mail = new Intent(Intent.ACTION_SEND);
					mail.setType("message/rfc822");
					mail.putExtra(Intent.EXTRA_EMAIL, new String[] { SUPPORT_MAIL });
					mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.bug));
					mail.putExtra(Intent.EXTRA_TEXT, body.toString());
					try
					{
						context.startActivity(mail);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(context, R.string.bug_failed, Toast.LENGTH_SHORT).show();
					}
				}
				// Both buttons reach this loop, so Cancel discards the reports too and each crash
				// is offered only once; with no mail app the toast shows and the files are deleted
				// anyway.
				for (File report : reports)
				{
					report.delete();
				}
			}
		};
		new AlertDialog.Builder(context)
			.setTitle(R.string.bug_title)
			.setMessage(R.string.bug_msg)
			.setPositiveButton(android.R.string.ok, answer)
			.setNegativeButton(android.R.string.cancel, answer)
			.show();
	}
}
