/*
 * Holds logging helpers whose level methods have empty bodies, so calling them costs only the
 * evaluation of their arguments. The working members are logStack, which prints each frame of the
 * current stack with Log.i, and the string builders dumpFields, bundleToString and
 * stackTraceToString. formatTime and writeToFile also do real work; writeToFile appends
 * time-stamped messages to a file on external storage through one lazily opened, shared stream.
 */
package app.util.log;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import app.core.common.StringDecoder;

/**
 * <p>
 * Simplified logging utility class. Most of the log methods are no-ops.
 */
public final class LogUtil {

	public final static String TAG = 
			StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Opened on the first writeToFile call and not closed in this class, so it stays open for the
     * rest of the process.
     */
    private static FileOutputStream logStream;

	private LogUtil() {
		/**
		 * This should never be called. Static utility class
		 */
	}

	public final static boolean DEBUG = false;

	public static final void setDebugEnabled(boolean enabled) {
	}

	public static final void logErrorWithThrowable(Object handle, Object h,
			Throwable throwable) {
	}

	public static final void logError(Object h) {
	}

	public static final void logErrorWithTag(Object handle, Object h) {
	}

	public static final void logWarningWithThrowable(Object handle, Object h,
			Throwable throwable) {
	}

	public static final void logWarning(Object h) {
	}

	public static final void logDebug(Object tag, Object handle) {
	}

	public static final void logDebugWithTag(Object tag, Object handle) {
	}

	public static final void logInfo(Object handle) {
	}

	public static final void logInfoWithTag(Object tag, Object handle) {
	}

	public static final void logTrace(Object handle) {
	}

	public static final void logVerbose(Object handle) {
	}

	/**
	 * The logStack() utility method captures the current stack trace and writes
	 * all the methods at one tag
	 */
    public static final void logStack(final String tag) {
		// The new Throwable records the stack at this point, so the first frame logged is logStack
		// itself, followed by its callers.
		final Throwable exc = new Throwable();
		final StackTraceElement[] stack = exc.getStackTrace();

		for (StackTraceElement sElem : stack) {
			Log.i(tag, sElem.getMethodName() + StringDecoder
					.decode(new byte[]{}, new byte[]{}) + sElem
					.getClassName());
		}
	}

	public static final void logCallStack() {
		// The logged stack shows logStack, then this method, then its caller.
		logStack(TAG);
	}

	public static final void logArgs(Object... args) {
	}

	/**
	 * Dump all the fields of an object into a string
	 */
	public static String dumpFields(Object object) {
		if (object == null) {
			return StringDecoder.decode(new byte[]{}, new byte[]{});
		}
		StringBuffer dumpedFields = new StringBuffer();
		try {
			final Class theClass = object.getClass();
			final java.lang.reflect.Field[] fields = theClass
					.getDeclaredFields();
			// getDeclaredFields covers the static and private fields of the object's own class,
			// but none inherited from superclasses.
			for (java.lang.reflect.Field field : fields) {
				field.setAccessible(true);
				Object fieldValue = field.get(object);
				// If it is an array, then make a list
				if (fieldValue != null && fieldValue.getClass().isArray()) {
					// Array.get also boxes the elements of primitive arrays, so an int[] becomes a
					// List of Integer. Arrays.asList on the int[] itself would give a one-element
					// list.
					Object[] items = new Object[java.lang.reflect.Array.getLength(fieldValue)];
					for (int i = 0; i < items.length; i++) {
						items[i] = java.lang.reflect.Array.get(fieldValue, i);
					}
					fieldValue = Arrays.asList(items);
				}
				dumpedFields.append(field.getName())
						.append(
								StringDecoder.decode(new byte[]{}, new byte[]{}))
						.append(fieldValue).append("\n");
			}
		} catch (Exception e) {
			// keep whatever was collected so far
		}
		return dumpedFields.toString();
	}

	public static final String bundleToString(Bundle args) {
		if (args == null) {
			return StringDecoder.decode(new byte[]{}, new byte[]{});
		}
		final StringBuilder value = new StringBuilder();
		try {
			for (String key : args.keySet()) {
				value.append(key)
						.append(
								StringDecoder.decode(new byte[]{}, new byte[]{}))
						.append(args.get(key)).append("\n");
			}
		} catch (Exception e) {
			// logArgs has an empty body, so a failure here is swallowed and the lines built so far
			// are returned.
			LogUtil.logArgs(TAG, e);
		}
		return value.toString();
	}

	/**
	 * Output the stack trace to a string
	 */
	public static String stackTraceToString(Throwable e) {
		return Log.getStackTraceString(e);
	}

	/**
	 * A null timestamp throws NullPointerException when it is unboxed in the comparison below.
	 */
	public static String formatTime(Long timestamp) {

		// timestamps given in seconds are converted to milliseconds
		if (timestamp < 10000000000L) {
			timestamp = timestamp * 1000;
		}

		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(StringDecoder.decode(new byte[]{}, new byte[]{}));
		Date date = new Date(timestamp);

		return sdf.format(date);
	}

    public static void writeToFile(String msg) {
        try {
            // The check is repeated under the class lock so that concurrent first calls open the
            // file only once.
            if (null == logStream) {
                synchronized (LogUtil.class) {
                    if (null == logStream) {
                        File file = new File(Environment.getExternalStorageDirectory(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                        logStream = new FileOutputStream(file, true);
                    }
                }
            }
            String time = formatTime(System.currentTimeMillis()) + StringDecoder.decode(new byte[]{}, new byte[]{});
            // Each entry is a time line followed by the message line, flushed straight away;
            // getBytes uses the platform default charset.
            logStream.write(String.valueOf(time).getBytes());
            logStream.write("\n".getBytes());
            logStream.write(msg.getBytes());
            logStream.write("\n".getBytes());
            logStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
