/*
 * Reports total and free bytes of the data partition, external storage and download cache through
 * StatFs, and formats byte counts in steps of 1024. Every size is a fresh StatFs block count
 * multiplied by its block size. The external queries check isExternalStorageMounted first and
 * return -1 when it is false; hasEnoughSpace treats that as no space, while
 * getAvailableStorageSize falls back to the data partition.
 */
package app.security.cipher;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import app.core.common.StringDecoder;

import java.text.DecimalFormat;

public class StorageUtils {
    public static long getDataTotalSize() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        // Both values are widened to long before multiplying, so 4096-byte blocks times 1,000,000
        // blocks gives 4,096,000,000 without int overflow.
        return blockCount * blockSize;
    }

    public static String formatSize(long fileS) {
        if (fileS <= 0L) {
            // Zero and negative inputs, such as the -1 from the external queries, return a fixed
            // decoded string before log10, which is not finite for them.
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        } else {
            String[] units = new String[]{
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{})};
            // Index of the 1024-based unit
            int digitGroups = (int)(Math.log10(fileS) / Math.log10(1024.0D));
            // For 1536 bytes, log10(1536)/log10(1024) is about 1.058, truncated to 1, so 1536/1024
            // = 1.5 is formatted and units[1] appended; the five units cover indexes 0 to 4, which
            // means values below 1024^5.
            DecimalFormat df = new DecimalFormat(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
            return df.format((double)fileS / Math.pow(1024.0D, digitGroups)) + units[digitGroups];
        }
    }

    public static long getDataAvailableSize() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    public static long getExternalAvailableSize() {
        if (isExternalStorageMounted()) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            return availCount * blockSize;
        } else {
            return -1L;
        }
    }

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        // Calling equals on the decoded constant makes a null state compare as false.
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(status);
    }

    public static long getExternalTotalSize() {
        if (isExternalStorageMounted()) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            return blockCount * blockSize;
        } else {
            return -1L;
        }
    }

    public static boolean hasEnoughSpace(long allocSize) {
        long actualSize = getExternalAvailableSize();
        // Both comparisons are strict: -1 when unmounted, 0 free bytes, or a request equal to the
        // free space (100 of 100) all give false.
        return actualSize > 0L && allocSize < actualSize;
    }

    public static long getDownloadCacheAvailableSize() {
        // No mount check is made for this directory.
        StatFs sf = new StatFs(Environment.getDownloadCacheDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    public static long getAvailableStorageSize(Context context) {
        if (isExternalStorageMounted()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            return availCount * blockSize;
        } else {
            // When external storage is unmounted, this returns the data partition's free space
            // instead of -1.
            return getInternalAvailableSize();
        }
    }

    public static long getInternalAvailableSize() {
        // Same computation as getDataAvailableSize.
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }
}
