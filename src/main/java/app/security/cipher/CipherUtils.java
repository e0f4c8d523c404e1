/*
 * Encrypts and decrypts strings and files with a symmetric key that must be 16 characters long.
 * The string methods build a SecretKeySpec from the key, run Cipher.doFinal, and turn the result
 * into hex with toHex or toHexUpper; decrypt reverses this through hexToBytes. The value and
 * default-key helpers get their key from StringDecoder and then call the same methods. Files are
 * processed either by cryptStream, which reads through a CipherInputStream, or by cryptFile, which
 * writes through a CipherOutputStream. Each file path deletes the output if a failure occurs after
 * the output stream was opened.
 */
package app.security.cipher;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import app.core.common.StringDecoder;

public class CipherUtils {

    /**
     * Decoded once when the class loads. The string methods use it both for the key spec and for
     * Cipher.getInstance, while the file methods pass a separately decoded transformation to
     * getInstance.
     */
    private static final String algorithm = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static String decrypt(String str, String key) throws Exception {
        // The length check counts chars, but the key bytes come from getBytes in the platform
        // default charset.
        if (key == null || key.length() != 16) {
            throw new Exception(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, k);
        // Odd-length input makes hexToBytes return null instead of bytes. Because parseInt uses
        // radix 16, both lowercase and uppercase hex are accepted.
        byte[] decrypted = cipher.doFinal(hexToBytes(str));
        // The plaintext bytes are decoded with a charset name obtained from StringDecoder.
        return new String(decrypted, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static String encrypt(String str, String key) throws Exception {
        if (key == null || key.length() != 16) {
            throw new Exception(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        // The output is lowercase hex, two digits per ciphertext byte.
        return toHex(cipher.doFinal(str.getBytes()));
    }

    /**
     * Uses the CipherInputStream path, whereas encryptFileOutput uses cryptFile.
     */
    public static void encryptFile(String input, String output, String key) {
        cryptStream(input, output, key, Cipher.ENCRYPT_MODE);
    }

    public static void printDefaultDecrypted(String[] args) throws Exception {
        String text = StringDecoder.decode(new byte[]{}, new byte[]{});
        String decoContent = CipherUtils.decryptValue(text);
        System.out.println(decoContent);
    }

    public static String decryptValue(String value) throws Exception {
        // Null and empty inputs short-circuit to "" without touching the cipher, so empty values
        // map to empty in both directions.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String defaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        return CipherUtils.decrypt(value, defaultKey);
    }

    /**
     * Two hex chars make one byte. For example, "0aff" has l=4, which gives b[0]=10 and
     * b[1]=(byte)255=-1. A non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String strhex) {
        if (strhex == null) {
            return null;
        }
        int l = strhex.length();
        if (l % 2 == 1) {
            return null;
        }
        byte[] b = new byte[l / 2];
        for (int i = 0; i != l / 2; i++) {
            b[i] = (byte) Integer.parseInt(strhex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static String encryptValue(String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String defaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Produces uppercase hex, which decrypt still accepts.
        return CipherUtils.encryptHexUpper(value, defaultKey);
    }

    public static void encryptFileWithDefaultKey(String input, String output) {
        String defaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        encryptFileOutput(input, output, defaultKey);
    }

    public static void decryptFile(String input, String output, String key) {
        cryptStream(input, output, key, Cipher.DECRYPT_MODE);
    }

    /**
     * Same as encrypt, except the hex output is uppercased.
     */
    public static String encryptHexUpper(String str, String key) throws Exception {
        if (key == null || key.length() != 16) {
            throw new Exception(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return toHexUpper(cipher.doFinal(str.getBytes()));
    }

    /**
     * Pushes the file's bytes through a CipherOutputStream, which emits the final block only when
     * it is closed.
     */
    private static void cryptFile(String input, String output, String key, int mode) {
        // the input must be an existing regular file
        InputStream in = null;
        OutputStream out = null;
        CipherOutputStream cipherOutputStream = null;

        try {
            File src = new File(input);
            File dest = new File(output);
            if (!src.exists() || !src.isFile()) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            // If the output path has no parent component, getParentFile is null here and control
            // jumps to the catch block before any stream opens.
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }

            // If dest already exists, this returns false and the FileOutputStream below truncates
            // it.
            dest.createNewFile();

            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            SecretKeySpec k = new SecretKeySpec(key.getBytes(StringDecoder.decode(new byte[]{}, new byte[]{})), algorithm);
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            cipher.init(mode, k);
            cipherOutputStream = new CipherOutputStream(out, cipher);

            // The CipherOutputStream may hold back a partial block, so flush does not force it
            // out.
            byte[] buffer = new byte[2048];
            int r;
            while ((r = in.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, r);
                cipherOutputStream.flush();
            }
            // The cipher stream has to close before out, so that its final block reaches the file
            // before the file closes.
            cipherOutputStream.close();
            out.close();
            in.close();

        } catch (Exception e) {
            // Failures are printed and not propagated; the method returns normally.
            e.printStackTrace();
            if (out != null) new File(output).delete();
        } finally {
            // This covers streams left open when an exception skipped the closes inside the try.
            FileUtils.closeQuietly(cipherOutputStream);
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Reads the source through a CipherInputStream, which applies the final cipher step once the
     * underlying file reaches end of stream.
     */
    private static void cryptStream(String input, String output, String key, int mode) {
        // the input must be an existing regular file
        FileInputStream in = null;
        FileOutputStream out = null;
        CipherInputStream cipherInputStream = null;

        try {
            File src = new File(input);
            File dest = new File(output);
            if (!src.exists() || !src.isFile()) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }

            dest.createNewFile();

            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            SecretKeySpec k = new SecretKeySpec(key.getBytes(StringDecoder.decode(new byte[]{}, new byte[]{})), algorithm);
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            cipher.init(mode, k);
            cipherInputStream = new CipherInputStream(in, cipher);

            int r;
            byte[] b = new byte[2048];
            // A read can return fewer than 2048 bytes, or zero, while the cipher buffers input, so
            // only r bytes are written.
            while ((r = cipherInputStream.read(b)) != -1) {
                out.write(b, 0, r);
                out.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The output is deleted only if out was opened, so an existing file is kept when the
            // source check fails.
            if (out != null) new File(output).delete();
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(cipherInputStream);
        }
    }

    public static void decryptFileWithDefaultKey(String input, String output) {
        String defaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        decryptFileOutput(input, output, defaultKey);
    }

    /**
     * Masking with 0xFF maps each byte to 0..255. For example, -1 gives "ff", and 10 gives "a",
     * which is one char and so gets the decoded prefix.
     */
    public static String toHex(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = StringDecoder.decode(new byte[]{}, new byte[]{}) + hex;
            }
            // String concatenation builds a new string on every byte.
            result += hex;
        }
        return result;
    }

    public static void decryptFileOutput(String input, String output, String key) {
        // Decrypts through the CipherOutputStream path.
        cryptFile(input, output, key, Cipher.DECRYPT_MODE);
    }

    public static void encryptFileOutput(String input, String output, String key) {
        cryptFile(input, output, key, Cipher.ENCRYPT_MODE);
    }

    public static String toHexUpper(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = StringDecoder.decode(new byte[]{}, new byte[]{}) + hex;
            }
            result += hex;
        }
        // The whole string is uppercased only after all bytes are appended.
        return result.toUpperCase();
    }
}
