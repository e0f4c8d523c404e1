/*
 * Holds process-wide URL and host settings as static fields, with every name and path piece
 * produced by StringDecoder when the class loads. Upload URLs are built on demand by chaining
 * getBaseUrl, getUploadUrl and getFullUploadUrl, each adding one decoded suffix, so reassigning
 * currentBaseUrl changes every later result.
 */
package app.net.api;

import app.core.common.StringDecoder;

public class UploadConfig {
    public static final String EMPTY_TOKEN_PREFIX = StringDecoder.decode(new byte[]{},new byte[]{});
    public static final String KEY_PREFIX = StringDecoder.decode(new byte[]{},new byte[]{});

    public static final String HOST_ROOT = StringDecoder.decode(new byte[]{},new byte[]{});
    /**
     * Public and non-final, so callers can repoint it; after initialization nothing here keeps it
     * in step with currentBaseUrl.
     */
    public static String currentHost;
    public static final String Image_Format = StringDecoder.decode(new byte[]{},new byte[]{});
    public static final String Format_LT = StringDecoder.decode(new byte[]{},new byte[]{});
    // The base url and the current host start out with the same value
    public static String currentBaseUrl = currentHost = StringDecoder.decode(new byte[]{},new byte[]{});

    public static String cdnHost = StringDecoder.decode(new byte[]{},new byte[]{});
    public static String uploadHost = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public static final String getBaseUrl() {
        return currentBaseUrl;
    }

    public static final String getUploadUrl() {
        // Reads currentBaseUrl on every call rather than caching it, so the result reflects any
        // later reassignment.
        return getBaseUrl() + StringDecoder.decode(new byte[]{},new byte[]{});
    }

    public static final String getFullUploadUrl() {
        // Builds on getUploadUrl, so the result is the base URL followed by two decoded suffixes
        // in that order.
        return getUploadUrl() + StringDecoder.decode(new byte[]{},new byte[]{});
    }
}
