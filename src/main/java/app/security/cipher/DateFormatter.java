/*
 * Turns a timestamp into a date string using SimpleDateFormat patterns supplied by StringDecoder.
 * Four of the methods share the same steps: treat small values as seconds, build a formatter,
 * apply the pattern, then format. formatSmartTime takes milliseconds only and picks one of two
 * patterns, depending on whether the time falls after the start of the current year. No state is
 * shared between calls, because every call builds its own formatter.
 */
package app.security.cipher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.core.common.StringDecoder;

public class DateFormatter {


    public static String formatTimestamp(Long timestamp) {
        // Values below 10,000,000,000 are read as seconds and scaled to milliseconds, so
        // 1,700,000,000 becomes 1,700,000,000,000. Larger values are used as milliseconds
        // unchanged. A null argument throws NullPointerException when it is unboxed.
        if (timestamp < 10000000000L) {
            timestamp *= 1000;
        }
        // SimpleDateFormat uses the default locale and time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat();
        String format = StringDecoder.decode(new byte[]{}, new byte[]{});
        formatter.applyPattern(format);
        return formatter.format(new Date(timestamp));
    }

    public static String formatTimestampDate(Long timestamp) {
        if (timestamp < 10000000000L) {
            timestamp *= 1000;
        }
        final SimpleDateFormat formatter = new SimpleDateFormat();
        String format = StringDecoder.decode(new byte[]{}, new byte[]{});
        formatter.applyPattern(format);
        return formatter.format(new Date(timestamp));
    }

    /**
     * Unlike the other methods, the input is always taken as milliseconds and never scaled from
     * seconds.
     */
    public static String formatSmartTime(long timestamp) {
        SimpleDateFormat formatter;
        String formatType;
        // 最终的格式化时间
        String resultTime;
        formatType = StringDecoder.decode(new byte[]{}, new byte[]{});
        // This constructor runs outside the try block, so a pattern it rejects propagates instead
        // of giving the empty string.
        formatter = new SimpleDateFormat(formatType);
        try {
            final Date date = new Date(timestamp); // 将时间戳转换为date类型
            // 和今年1月1日相比
            final Calendar c = Calendar.getInstance();
            // Moves the current time back to 00:00:00 on January 1 of this year, in the default
            // time zone.
            c.set(Calendar.MONTH, Calendar.JANUARY);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            // 获取1月1日的时间
            final Date yearDate = c.getTime();

            formatType = StringDecoder.decode(new byte[]{}, new byte[]{});
            // A date strictly after the start of the year uses the first pattern. Any other date,
            // including the exact start of the year, uses the second.
            formatter = date.after(yearDate) ? new SimpleDateFormat(formatType) : new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
            resultTime = formatter.format(date);

        } catch (Exception e) {
            // 出现异常，返回空字符串
            resultTime = "";
        }
        return resultTime;
    }

    public static String formatTimestampShort(Long timestamp) {
        if (timestamp < 10000000000L) {
            timestamp *= 1000;
        }
        final SimpleDateFormat formatter = new SimpleDateFormat();
        String format = StringDecoder.decode(new byte[]{}, new byte[]{});
        formatter.applyPattern(format);
        return formatter.format(new Date(timestamp));
    }

    public static String formatTimestampFull(Long timestamp) {
        if (timestamp < 10000000000L) {
            timestamp *= 1000;
        }
        final SimpleDateFormat formatter = new SimpleDateFormat();
        String format = StringDecoder.decode(new byte[]{}, new byte[]{});
        formatter.applyPattern(format);
        return formatter.format(new Date(timestamp));
    }
}
