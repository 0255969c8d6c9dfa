/*
 * Static wrappers around android.util.Log, plus log() on System.out, each writing only while its
 * public flag is true. The flags are plain static fields, so any caller can change them at any
 * time for the whole process.
 */
package unnamed;

import android.util.Log;

/**
 * Log class
 *
 */
public class DebugLog
{
	/**
	 * Global mutable switches. verboseEnabled gates log, verbose, info and debug together.
	 */
	public static boolean verboseEnabled = true;
	public static boolean warnEnabled = true;
	public static boolean errorEnabled = true;

	/**
	 * Writes to System.out, so the message has no tag or level.
	 */
	public static void log(String msg)
	{
		if (verboseEnabled)
			System.out.println(msg);
	}

	public static void verbose(String tag, String msg)
	{
		if (verboseEnabled)
			Log.v(tag, msg);
	}

	public static void info(String tag, String msg)
	{
		if (verboseEnabled)
			Log.i(tag, msg);
		
	}

	public static void debug(String tag, String msg)
	{
		if (verboseEnabled)
			Log.d(tag, msg);
	}

	public static void error(String tag, String msg)
	{
		if (errorEnabled)
			Log.e(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		if (warnEnabled)
			Log.w(tag, msg);
		
	}
}
