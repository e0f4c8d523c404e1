package app.security.cipher;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.core.common.StringDecoder;

public class RomUtils {
    public static final String romTypeFirst;
    public static final String romTypeSecond;
    public static final String romTypeLegacy;
    public static final String romTypeThird;
    public static final String romTypeFifth;
    public static final String romTypeFourth;
    public static final String romDisplayMarker;
    private static final String romKey;
    private static final String firstPropKey;
    private static final String secondPropKey;
    private static final String thirdPropKey;
    private static final String fifthPropKey;
    private static final String fourthPropKey;
    /**
     * Detected ROM type. It is null until the first isRomType call and stays fixed after that.
     */
    private static String romType;
    /**
     * Value that settled the detection: a non-empty property value, Build.DISPLAY, or a
     * StringDecoder value for the manufacturer fallback.
     */
    private static String romInfo;

    static {
        romKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        romTypeFirst = StringDecoder.decode(new byte[]{}, new byte[]{});
        romTypeSecond = StringDecoder.decode(new byte[]{}, new byte[]{});
        romTypeLegacy = StringDecoder.decode(new byte[]{}, new byte[]{});
        romTypeThird = StringDecoder.decode(new byte[]{}, new byte[]{});
        romTypeFifth = StringDecoder.decode(new byte[]{}, new byte[]{});
        romTypeFourth = StringDecoder.decode(new byte[]{}, new byte[]{});
        romDisplayMarker = StringDecoder.decode(new byte[]{}, new byte[]{});
        firstPropKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        secondPropKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        thirdPropKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        fifthPropKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        fourthPropKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    // Detects the ROM on the first call and caches the result for later calls
    public static boolean isRomType(String type) {
        // After the first detection, calls only compare strings and run no more shell commands.
        if (romType != null) return romType.equals(type);

        // Properties are tried in the order first, second, third, fourth, fifth, and the first
        // non-empty value wins. null from a failed command counts as empty, so detection moves on
        // to the next key.
        romInfo = getSystemProperty(firstPropKey);
        if (!TextUtils.isEmpty(romInfo)) {
            romType = romTypeFirst;
        } else {
            romInfo = getSystemProperty(secondPropKey);
            if (!TextUtils.isEmpty(romInfo)) {
                romType = romTypeSecond;
            } else {
                romInfo = getSystemProperty(thirdPropKey);
                if (!TextUtils.isEmpty(romInfo))
                    romType = romTypeThird;
                else {
                    romInfo = getSystemProperty(fourthPropKey);
                    if (!TextUtils.isEmpty(romInfo)) {
                        romType = romTypeFourth;
                    } else {
                        romInfo = getSystemProperty(fifthPropKey);
                        if (!TextUtils.isEmpty(romInfo)) {
                            romType = romTypeFifth;
                        } else {
                            romInfo = Build.DISPLAY;
                            // Matches the legacy marker anywhere in the uppercased display string.
                            if (romInfo.toUpperCase().contains(romTypeLegacy)) {
                                romType = romTypeLegacy;
                            } else {
                                romInfo = StringDecoder.decode(new byte[]{}, new byte[]{});
                                // When nothing matches, the uppercased manufacturer becomes the
                                // type. romType is therefore whatever value the device reports,
                                // not one of the constants.
                                romType = Build.MANUFACTURER.toUpperCase();
                            }
                        }
                    }
                }
            }
        }

        return romType.equals(type);
    }

    public static String getSystemProperty(String propName) {
        // The property name is appended to a StringDecoder prefix and run as one command line.
        return executeShellCommand(StringDecoder.decode(new byte[]{}, new byte[]{}) + propName);
    }

    // Runs the command and returns its output, or null when it cannot be read
    public static String executeShellCommand(String command) {
        StringBuffer output = new StringBuffer();
        Process p;
        BufferedReader reader = null;
        try {
            // Runtime.exec(String) splits the command on whitespace; it does not go through a
            // shell.
            p = Runtime.getRuntime().exec(command);
            // Waits for the process to exit before standard output is read. Standard error is
            // never read.
            p.waitFor();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 8192);

            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are joined with newlines, and the trim below strips the trailing one and
                // any outer whitespace.
                output.append(line).append("\n");
            }

            reader.close();
            p.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            // Restores the interrupt flag so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return output.toString().trim();
    }

    /**
     * setSystemUiVisibility replaces every flag at once. The dark setting asks for a light status
     * bar, which gives dark icons. Both branches set LAYOUT_FULLSCREEN.
     */
    private static void setStatusBarDarkMode(Activity activity, boolean darkMode) {
        View decorView = activity.getWindow().getDecorView();

        if (darkMode) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static String getRomInfo() {
        if (romInfo == null) {
            // The empty argument only forces detection; its boolean result is thrown away.
            isRomType("");
        }
        return romInfo;
    }

    public static String getRomType() {
        if (romType == null) {
            isRomType("");
        }
        return romType;
    }

    public static boolean isRomFirst() {
        return isRomType(romTypeFirst);
    }

    public static boolean isRomSecond() {
        return isRomType(romTypeSecond);
    }

    public static boolean isRomThird() {
        return isRomType(romTypeThird);
    }

    public static boolean isRomFourth() {
        return isRomType(romTypeFourth);
    }

    public static boolean isRomFifth() {
        return isRomType(romTypeFifth);
    }

    public static boolean isRomLegacy() {
        return isRomType(romTypeLegacy);
    }

    public static boolean isKnownManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Case-insensitive comparison of Build.MANUFACTURER against two names from StringDecoder.
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(manufacturer) || StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(manufacturer);
    }

    public static boolean isDisplayMarked() {
        // Detection is cached, so the second isRomType call here does no new probing.
        return isRomType(romDisplayMarker) || isRomType(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private static boolean matchesDisplayVersion() {
        String display = Build.DISPLAY;
        // Build.DISPLAY must contain the marker before it is split on single spaces. Each token is
        // then tested with String.matches, which must match the whole token, and the first match
        // returns true.
        if (!TextUtils.isEmpty(display) && display.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            String[] splitDisplay = display.split(" ");
            for (String tmp : splitDisplay) {
                if (tmp.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    return true;
                }
            }
        }
        return false;
    }
}
