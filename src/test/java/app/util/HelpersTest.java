/*
 * Feeds the cipher-package helpers known inputs under Robolectric and asserts their exact outputs.
 * The tests cover hex conversion and the key-length check, cleanup after a failed file cipher, and
 * shell output. They also cover the provider lookup, XOR self-inverse, file extensions and unique
 * names, size formatting, and status-bar flag combinations. Each test is independent apart from
 * files left in the app cache directory.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralrivia.cctool.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.security.cipher.CipherUtils;
import app.security.cipher.FilePathUtils;
import app.security.cipher.Md5Utils;
import app.security.cipher.NetworkHelper;
import app.security.cipher.RomUtils;
import app.security.cipher.StatusBarUtil;
import app.security.cipher.StorageUtils;

/** The helpers whose results the hidden strings leave meaningful. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void cipherHexConversionAndKeyCheck() throws Exception {
        // "0a" is 10 and "ff" is the byte -1 in two's complement. An odd-length string such as
        // "abc" cannot split into byte pairs and gives null.
        assertArrayEquals(new byte[]{10, -1}, CipherUtils.hexToBytes("0aff"));
        assertNull(CipherUtils.hexToBytes("abc"));
        // Two uppercase digits per byte: 0xab gives "AB" and 0x1f gives "1F".
        assertEquals("AB1F", CipherUtils.toHexUpper(new byte[]{(byte) 0xab, 0x1f}));
        try {
            // "short key" has nine characters. Any exception counts as a refusal, so the exception
            // type is not pinned.
            CipherUtils.encrypt("text", "short key");
            fail("a key that is not 16 characters long is refused");
        } catch (Exception expected) {
        }
    }

    @Test
    public void fileCipherThatFailsLeavesNoOutputFile() throws Exception {
        File dir = App.getAppInstance().getCacheDir();
        File src = new File(dir, "plain.txt");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("gift code".getBytes());
        }
        File dest = new File(dir, "sealed.bin");
        // the cipher's hidden names are empty here, so each run fails after the output was opened
        CipherUtils.encryptFile(src.getPath(), dest.getPath(), "0123456789abcdef");
        // Both calls must return normally despite the failure, and the destination must be removed
        // afterwards, so no partial output survives.
        assertFalse(dest.exists());
        CipherUtils.encryptFileOutput(src.getPath(), dest.getPath(), "0123456789abcdef");
        assertFalse(dest.exists());
    }

    @Test
    public void unsetPropertyReadsAsEmpty() {
        // an unset property prints one empty line
        assertEquals("", RomUtils.executeShellCommand("echo"));
    }

    @Test
    public void providerValueWithoutProviderIsNull() throws Exception {
        // The singleton is given a real ConnectivityManager by reflection before the lookup, the
        // same way TestHost.startServer does.
        Field field = NetworkHelper.class.getDeclaredField("connectivityManager");
        field.setAccessible(true);
        field.set(NetworkHelper.getInstance(), App.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
        // No content provider is registered in the Robolectric context, so the lookup yields null
        // rather than throwing.
        assertNull(NetworkHelper.getInstance().findProviderValue());
    }

    @Test
    public void xorStringIsItsOwnInverse() {
        // Each character is XORed with a fixed value: 'a' (0x61) becomes 0x15, 'b' 0x16 and 'c'
        // 0x17. Applying it twice restores any text, non-ASCII included.
        assertEquals("\u0015\u0016\u0017", Md5Utils.xorString("abc"));
        assertEquals("礼包 code", Md5Utils.xorString(Md5Utils.xorString("礼包 code")));
    }

    @Test
    public void filePathsExtensionsAndUniqueNames() {
        // Only the last path segment counts: the query "?x=1.gif", the fragment "#top" and the dot
        // in "a.b" are ignored. The result is lower-cased.
        assertEquals("png", FilePathUtils.getFileExtension("http://127.0.0.1/a.b/pic.PNG?x=1.gif#top"));
        assertEquals("", FilePathUtils.getFileExtension("http://127.0.0.1/a.b/pic"));
        File dir = App.getAppInstance().getCacheDir();
        File first = FilePathUtils.createUniqueFile("code.txt", dir);
        // The first call must actually create the file; otherwise this second call would also
        // return "code.txt" rather than the "(1)" suffix placed before the extension.
        File second = FilePathUtils.createUniqueFile("code.txt", dir);
        assertEquals("code.txt", first.getName());
        assertEquals("code(1).txt", second.getName());
        assertEquals(true, FilePathUtils.deleteFile(second.getPath()));
        assertFalse(second.exists());
    }

    @Test
    public void sizesAreScaledToTheirUnitWhoseNameIsHidden() {
        // The result carries no unit text: 1536 / 1024 is "1.5", and an exact 3 MiB is "3" with no
        // decimal part.
        assertEquals("1.5", StorageUtils.formatSize(1536));
        assertEquals("3", StorageUtils.formatSize(3L * 1024 * 1024));
    }

    @Test
    public void statusBarModes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        StatusBarUtil.setDarkMode(activity);
        // Dark mode replaces the visibility with exactly these two flags and drops any others.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
        StatusBarUtil.clearDarkMode(activity);
        // Only the light-status-bar bit is checked to be cleared; the remaining flags are not
        // pinned.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.getInstance().setImmersiveMode(activity, true);
        // 5894 is 0x1706: LAYOUT_STABLE 0x100, LAYOUT_HIDE_NAVIGATION 0x200, LAYOUT_FULLSCREEN
        // 0x400, HIDE_NAVIGATION 0x2, FULLSCREEN 0x4 and IMMERSIVE_STICKY 0x1000.
        assertEquals(5894, decor.getSystemUiVisibility());
        StatusBarUtil.getInstance().setTranslucentStatus(activity, false);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // Leaving translucency off replaces the immersive flags with the same pair that dark mode
        // sets.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }
}
