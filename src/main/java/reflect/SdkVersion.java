/*
 * Answers questions about the running Android platform. Boolean constants are computed once from
 * Build.VERSION.SDK_INT when the class loads, and getPreviewSDKInt reports the preview SDK number.
 * Further checks identify the VM and two vendor builds by comparing Build.DISPLAY, a system
 * property or values read through ReflectMethods with decoded strings, so those results depend on
 * the decoded values.
 */
package reflect;

import android.os.Build;
import android.text.TextUtils;

import app.core.common.StringDecoder;
import app.reflect.methods.ReflectMethods;

public final class SdkVersion {

    public static final int getPreviewSDKInt() {

        // PREVIEW_SDK_INT exists only from API 23, so this guard keeps older releases from
        // touching it; SDK_23_M is already set by the time any caller runs this method.
        if (SDK_23_M) {
            try {
                return Build.VERSION.PREVIEW_SDK_INT;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Each pair is complementary. For example, with SDK_INT 23, SDK_23_M is true and SDK_23_M_LESS
     * is false, while SDK_24_N is false and SDK_24_N_LESS is true.
     */
    public static final boolean SDK_14_ICE = Build.VERSION.SDK_INT >= 14;
    public static final boolean SDK_14_ICE_LESS = Build.VERSION.SDK_INT < 14;
    public static final boolean SDK_15_ICE_MR1 = Build.VERSION.SDK_INT >= 15;
    public static final boolean SDK_15_ICE_MR1_LESS = Build.VERSION.SDK_INT < 15;
    public static final boolean SDK_16_JELLY_BEAN = Build.VERSION.SDK_INT >= 16;
    public static final boolean SDK_16_JELLY_BEAN_LESS = Build.VERSION.SDK_INT < 16;
    public static final boolean SDK_17_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= 17;
    public static final boolean SDK_17_JELLY_BEAN_MR1_LESS = Build.VERSION.SDK_INT < 17;
    public static final boolean SDK_18_JELLY_BEAN_MR2 = Build.VERSION.SDK_INT >= 18;
    public static final boolean SDK_18_JELLY_BEAN_MR2_LESS = Build.VERSION.SDK_INT < 18;
    public static final boolean SDK_19_KITKAT = Build.VERSION.SDK_INT >= 19;
    public static final boolean SDK_19_KITKAT_LESS = Build.VERSION.SDK_INT < 19;
    public static final boolean SDK_20_KITKAT_WATCH = Build.VERSION.SDK_INT >= 20;
    public static final boolean SDK_20_KITKAT_WATCH_LESS = Build.VERSION.SDK_INT < 20;
    public static final boolean SDK_21_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
    public static final boolean SDK_21_LOLLIPOP_LESS = Build.VERSION.SDK_INT < 21;
    public static final boolean SDK_22_LOLLIPOP_MR1 = Build.VERSION.SDK_INT >= 22;
    public static final boolean SDK_22_LOLLIPOP_MR1_LESS = Build.VERSION.SDK_INT < 22;
    public static final boolean SDK_23_M = Build.VERSION.SDK_INT >= 23;
    public static final boolean SDK_23_M_LESS = Build.VERSION.SDK_INT < 23;
    public static final boolean SDK_24_N = Build.VERSION.SDK_INT >= 24;
    public static final boolean SDK_24_N_LESS = Build.VERSION.SDK_INT < 24;
    public static final boolean SDK_25_N_MR1 = Build.VERSION.SDK_INT >= 25;
    public static final boolean SDK_25_N_MR1_LESS = Build.VERSION.SDK_INT < 25;
    public static final boolean SDK_26_O = Build.VERSION.SDK_INT >= 26;
    public static final boolean SDK_26_O_LESS = Build.VERSION.SDK_INT < 26;
    public static final boolean SDK_27_O_MR1 = Build.VERSION.SDK_INT >= 27;
    public static final boolean SDK_27_O_MR1_LESS = Build.VERSION.SDK_INT < 27;
    public static final boolean SDK_28_P = Build.VERSION.SDK_INT >= 28;
    public static final boolean SDK_28_P_LESS = Build.VERSION.SDK_INT < 28;
    public static final boolean SDK_29_Q = Build.VERSION.SDK_INT >= 29;
    public static final boolean SDK_29_Q_LESS = Build.VERSION.SDK_INT < 29;


    /**
     * @return true if the VM is ART
     */
    public static final boolean isArt() {
        // If the property is unset, getProperty returns null and the startsWith call throws
        // NullPointerException to the caller.
        if (System.getProperty(StringDecoder.decode(new byte[]{},new byte[]{})).startsWith(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            return true;
        }
        return false;
    }

	public static final boolean isEMUI() {
		boolean emui = false;
		// Build.DISPLAY is upper-cased first, so its case does not matter, but a decoded prefix
		// containing lowercase letters could never match.
		if (Build.DISPLAY.toUpperCase().startsWith(StringDecoder.decode(new byte[]{},new byte[]{}))) {
			emui = true;
		} else {
			// Reached only when the display check fails; a null or empty value from
			// ReflectMethods.get gives false.
			String buildVersionTag = ReflectMethods.get.invoke(StringDecoder.decode(new byte[]{},new byte[]{}));
			emui = !TextUtils.isEmpty(buildVersionTag) && buildVersionTag.contains(StringDecoder.decode(new byte[]{},new byte[]{}));
		}
		return emui;
	}

	public static final boolean isMIUI() {
		// Only a non-null value above zero counts, so a result of 0 or a negative number gives
		// false.
		Integer uiVersion = ReflectMethods.getInt.invoke(StringDecoder.decode(new byte[]{},new byte[]{}),0);
		return uiVersion != null && uiVersion > 0;
	}
}
