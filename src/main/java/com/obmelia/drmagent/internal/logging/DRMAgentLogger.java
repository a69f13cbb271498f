package com.obmelia.drmagent.internal.logging;

import android.util.Log;

import com.obmelia.drmagent.internal.DRMAgentNativeBridge;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMLogCallback;
import com.lannebex.drmagent.DRMLogLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.IllegalFormatException;
import java.util.MissingFormatArgumentException;

/**
 * Static logging front end. Once a DRMLogCallback is set, every message goes to DRMLogManager
 * whatever mLogLevel says. Otherwise it goes to android Log, filtered by mLogLevel.
 */
public class DRMAgentLogger {
	private static final String TAG = "DRMAgentLogger";

	private static volatile DRMLogManager mDRMLogManager;

	private static final int MAX_LOG_MSG_LEN = 4000;

	/**
	 * Level checks compare ordinals and treat DETAIL as the most verbose. NONE suppresses even
	 * errors.
	 */
	private static int mLogLevel = DRMLogLevel.DETAIL.ordinal();

	private static boolean mLogClassMethodNames = false;

	@SuppressWarnings("unused")
	public static void setLogClassMethodNames(boolean logClassMethodNames) {
		mLogClassMethodNames = logClassMethodNames;
	}

	/**
	 * @param logLevel {@link DRMLogLevel} The log level to use when setting up logging.
	 */
	@SuppressWarnings("WeakerAccess")
	public static void setLogLevel(DRMLogLevel logLevel) {
		mLogLevel = logLevel.ordinal();
	}

	@SuppressWarnings({ "WeakerAccess", "unused" })
	public static void setDRMLogCallback(DRMLogCallback logCallback) {
		// The previous manager is shut down and native logging disabled first. Passing null
		// therefore leaves only android Log with native logging off.
		shutdownAndReleaseDRMLogManager();
		if (logCallback != null) {
			mDRMLogManager = new DRMLogManager(logCallback);
			mDRMLogManager.start();

			// Native logging is enabled regardless of the set logging level
			DRMAgentNativeBridge.enableNativeLogging(true);
		}
	}

	public static void shutdownAndReleaseDRMLogManager() {
		DRMAgentNativeBridge.enableNativeLogging(false);
		if (mDRMLogManager != null) {
			mDRMLogManager.shutdown();

			mDRMLogManager = null;
		}
	}

	public static void storeNativeLogEvent(int level, String tag, String message) {
		// native log message levels are the same as DRMLogLevel, and its
		// ordinal value maps to the correct DRMLogManager level
		final DRMLogManager logManager = mDRMLogManager;
		if (logManager != null) {
			// level must be a valid DRMLogLevel ordinal, or the array lookup throws.
			logManager.log(DRMLogLevel.values()[level], tag, message);
		}
	}

	/**
	 * Splits into chunks of at most MAX_LOG_MSG_LEN characters. For example, 9000 characters log
	 * as 4000, 4000 and 1000. An empty message still logs one empty chunk.
	 */
	private static void logLines(final String s, LogLineConsumer c) {
		String msg = s;
		while (msg.length() > MAX_LOG_MSG_LEN) {
			c.logMessage(msg.substring(0, MAX_LOG_MSG_LEN));
			msg = msg.substring(MAX_LOG_MSG_LEN);
		}
		c.logMessage(msg);
	}

	/*
	 * E as error, only for error
	 */
	public static void e(final String tag, final String msg) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.ERROR, tag, msg);
		} else if (mLogLevel != DRMLogLevel.NONE.ordinal()) {
			try {
				logLines(msg, m -> Log.e(getTag(tag), m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				// Reached when android Log itself throws; the message is then printed to standard
				// output.
				System.out.println(String.format("[ERROR][%s] %s", tag, msg));
				e.printStackTrace();
			}
		}
	}

	private static String getTag(String tag) {
		return "INSIDE/" + tag;
	}

	public static void e(final String tag, final String msg,
	                     final Throwable throwable) {

		// With a manager set, only the message is passed on; throwable reaches android Log only.
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.ERROR, tag, msg);
		} else if (mLogLevel != DRMLogLevel.NONE.ordinal()) {
			try {
				logLines(msg, m -> Log.e(getTag(tag), m, throwable));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[ERROR][%s] %s", tag, msg));
				e.printStackTrace();
			}
		}
	}

	/**
	 * W as warning
	 *
	 * @param tag    log tag
	 * @param format string message in printf format style
	 * @param args   format method arguments
	 */
	public static void w(final String tag, final String format,
	                     final Object... args) {
		if (mDRMLogManager != null) {
			// On the manager path, String.format runs outside the try, so format errors propagate
			// to the caller unchanged.
			mDRMLogManager.log(DRMLogLevel.WARNING, tag, String.format(format, args));
		} else if (mLogLevel >= DRMLogLevel.WARNING.ordinal()) {
			try {
				logLines(String.format(format, args), m -> Log.w(getTag(tag), m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[WARN][%s] %s", tag,
						String.format(format, args)));
				e.printStackTrace();
			}

		}
	}

	/**
	 * I as information
	 *
	 * @param tag    log tag
	 * @param format string message in printf format style
	 * @param args   format method arguments
	 */
	public static void i(final String tag, final String format,
	                     final Object... args) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.INFO, tag, String.format(format, args));
		} else if (mLogLevel >= DRMLogLevel.INFO.ordinal()) {
			try {
				logLines(String.format(format, args), m -> Log.i(getTag(tag), m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[INFO][%s] %s", tag,
						String.format(format, args)));
				e.printStackTrace();
			}
		}
	}

	public static void i(final String tag, final String msg) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.INFO, tag, msg);
		} else if (mLogLevel >= DRMLogLevel.INFO.ordinal()) {
			try {
				logLines(msg, m -> Log.i(getTag(tag), m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[INFO][%s] %s", tag, msg));
				e.printStackTrace();
			}
		}
	}

	public static void d(final String tag, final String msg) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.DETAIL, tag, msg);
		} else if (mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				logLines(msg, m -> Log.d(getTag(tag), m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[DEBUG][%s] %s", tag, msg));
				e.printStackTrace();
			}
		}
	}

	public static void d(final String tag, final String msg,
	                     final Throwable throwable) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.DETAIL, tag, msg);
		} else if (mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				logLines(msg, m -> Log.d(getTag(tag), m, throwable));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[DEBUG][%s] %s", tag, msg));
				e.printStackTrace();
			}
		}
	}

	/**
	 * D as debug, only for debug
	 *
	 * @param tag    log tag
	 * @param format string message in printf format style
	 * @param args   format method arguments
	 */
	public static void d(final String tag, final String format,
	                     final Object... args) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.DETAIL, tag, String.format(format, args));
		} else if (mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				logLines(String.format(format, args), m -> Log.d(getTag(tag), m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[DEBUG][%s] %s", tag,
						String.format(format, args)));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Verbose
	 *
	 * @param tag    log tag
	 * @param format string message in printf format style
	 * @param args   format method arguments
	 */
	public static void v(final String tag, final String format,
	                     final Object... args) {
		if (mDRMLogManager != null) {
			// Unlike the other levels, verbose passes the prefixed tag, plus method and line when
			// enabled, to the manager.
			mDRMLogManager.log(
					DRMLogLevel.DETAIL, getLogTagWithMethod(getTag(tag)), String.format(format,
							args));

		} else if (mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				final String fullTag = getLogTagWithMethod(getTag(tag));
				logLines(String.format(format, args), m -> Log.v(fullTag, m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[VERBOSE][%s] %s", tag, String.format(format, args)));
				e.printStackTrace();
			}
		}
	}

	private static String getLogTagWithMethod(String tag) {
		if (mLogClassMethodNames) {
			StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace()
					.getStackTrace();
			// Index 0 is this method, 1 is v, and 2 is v's caller. This only holds when called
			// directly from v.
			tag = tag + ":" + stackTraceElements[2].getMethodName() + ":" +
					stackTraceElements[2].getLineNumber();
		}
		return tag;
	}

	public static void v(final String tag, final String msg) {
		if (mDRMLogManager != null) {
			mDRMLogManager.log(DRMLogLevel.DETAIL, getLogTagWithMethod(getTag(tag)), msg);
		} else if (mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				final String fullTag = getLogTagWithMethod(getTag(tag));
				logLines(msg, m -> Log.v(fullTag, m));
			} catch (IllegalFormatException e) {
				logFormatError(tag, e);
			} catch (Exception e) {
				System.out.println(String.format("[VERBOSE][%s] %s", tag, msg));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the current stack trace together with the given message; nothing is emitted.
	 *
	 * @param tag log tag
	 * @param msg preliminary message
	 */
	public static void logStackTrace(String tag, String msg) {
		// The exception is created only to capture the current stack and is never thrown.
		Exception exception = new NullPointerException();
		exception.fillInStackTrace();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		exception.printStackTrace(ps);
		ps.flush();

		String stackTrace = new String(os.toByteArray());
		getTag(tag);
		new StringBuilder().append(msg).append(" : ").append(stackTrace);
	}

	private static void logFormatError(String tag, Exception e) {
		// Only a missing argument escapes as INVALID_STATE. All other format errors stop here.
		if (e instanceof MissingFormatArgumentException) {
			// Check if missing argument, that shall generate exception
			throw new DRMAgentException("Missing format argument exception: " + e.getMessage(),
					DRMError.INVALID_STATE, e);
		} else {
			// Otherwise the error in the msg string is not emitted
			getTag(tag);
			new StringBuilder("Logging format error: ").append(e.getMessage());
		}
	}

	/**
	 * These checks read mLogLevel only; with a callback set, every level is forwarded regardless.
	 */
	public static boolean isLoggableE() {
		return mLogLevel != DRMLogLevel.NONE.ordinal();
	}

	public static boolean isLoggableW() {
		return mLogLevel >= DRMLogLevel.WARNING.ordinal();
	}

	public static boolean isLoggableI() {
		return mLogLevel >= DRMLogLevel.INFO.ordinal();
	}

	public static boolean isLoggableD() {
		return mLogLevel == DRMLogLevel.DETAIL.ordinal();
	}

	public static boolean isLoggableV() {
		return mLogLevel == DRMLogLevel.DETAIL.ordinal();
	}

	/**
	 * Receives one chunk of at most MAX_LOG_MSG_LEN characters per call, in order.
	 */
	public interface LogLineConsumer {
		/**
		 * Logs one chunk of a log message.
		 *
		 * @param line the chunk of the log message
		 */
		void logMessage(String line);
	}
}
