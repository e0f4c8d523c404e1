/*
 * Produces hexadecimal message digests of strings, byte arrays, whole files or a byte range of a
 * file, with the algorithm name supplied by StringDecoder, and also provides a character XOR
 * helper. digestToHex and md5OfFileRange build the hex text byte by byte, while md5OfFile goes
 * through BigInteger and left-pads to 32 digits.
 */
package app.security.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

import app.core.common.StringDecoder;

public class Md5Utils {

    /**
     * Encodes with the platform default charset, so the same text can hash differently where
     * defaults differ; a null input throws NullPointerException.
     */
    public static String md5FromString(String inStr) {
        return digestToHex(inStr.getBytes());
    }

    public static String digestToHex(byte[] data) {
        MessageDigest messageDigest;
        try {
            // An unavailable algorithm is logged and gives an empty string rather than an
            // exception.
            messageDigest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        byte[] a = messageDigest.digest(data);

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < a.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255; values below 16, which
            // toHexString writes as one digit, get the decoded prefix first.
            int value = a[i] & 0xFF;
            if (value < 16) {
                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }

    /**
     * Digests up to cnt bytes from offset posCur, requesting at most 64 KiB per read and stopping
     * early at end of file. For cnt = 100000 the first read asks for 65536 bytes, cnt drops to
     * 34464, the next read asks for exactly that and the loop ends. Returns null if the algorithm
     * is missing or any read fails.
     */
    public static String md5OfFileRange(final File f, long posCur, int cnt) {
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(f, StringDecoder.decode(new byte[]{}, new byte[]{}));
            int bufSize = 1024 * 64;
            byte[] buffer = new byte[bufSize];
            in.seek(posCur);
            int buf_read = bufSize;
            if (cnt < bufSize) {
                buf_read = cnt;
            }
            int len;
            // A count of zero requests zero bytes, which leaves cnt at zero and breaks, giving the
            // digest of no data.
            while ((len = in.read(buffer, 0, buf_read)) != -1) {
                messagedigest.update(buffer, 0, len);

                cnt -= len;
                if (cnt <= 0)
                    break;

                if (cnt < bufSize)
                    buf_read = cnt;
            }

            byte[] a = messagedigest.digest();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < a.length; i++) {
                int value = a[i] & 0xFF;
                if (value < 16) {
                    sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                sb.append(Integer.toHexString(value));
            }

            return sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    public static void main(String[] args) {

        String originalString = new String(StringDecoder.decode(new byte[]{}, new byte[]{}));
        System.out.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + originalString);
        System.out.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + md5FromString(originalString));
        System.out.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + xorString(originalString));
        System.out.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + xorString(xorString(originalString)));

    }

    /**
     * XORs every char with 't' (0x74), so applying it twice restores the input: 'a' (0x61) becomes
     * 0x15 and then 'a' again.
     */
    public static String xorString(String inStr) {
        char[] a = inStr.toCharArray();
        for (int i = 0; i < a.length; i++) {
            a[i] = (char) (a[i] ^ 't');
        }

        return new String(a);
    }

    public static String md5OfFile(File file) {
        // Directories and missing paths give an empty string, the same value as a read failure.
        if (!file.isFile()) {
            return "";
        }

        byte[] buffer = new byte[1024];
        MessageDigest digest;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            int len;
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            FileUtils.closeQuietly(in);
        }
        // Signum 1 keeps the digest positive; toString(16) drops leading zeros, which the loop
        // restores up to 32 digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        StringBuilder sbuilder = new StringBuilder(bigInt.toString(16));
        while (sbuilder.length() < 32) {
            sbuilder.insert(0, '0');
        }

        return sbuilder.toString();
    }
}
