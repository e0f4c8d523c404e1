/*
 * Holds the column names, the content URI and the table-creation SQL for the download records.
 * Each value is decoded by StringDecoder only once, when the class is first initialized.
 * DownloadRecords sends every query, delete and insert to CONTENT_URI.
 */
package app.download.db;

import android.net.Uri;

import app.core.common.StringDecoder;

public class ProviderConstants {
    /**
     * Each column name is decoded once at class load, so later reads cost nothing.
     */
    public static final String COLUMN_KEY = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_NAME = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_SIZE = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_URL = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_PATH = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_STATUS = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_PROGRESS = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_VERSION = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_TITLE = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_TYPE = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_ICON = StringDecoder.decode(new byte[] {}, new byte[] {});
    public static final String COLUMN_DATE = StringDecoder.decode(new byte[] {}, new byte[] {});
    /**
     * The scheme, authority and path are each decoded separately and assembled into one Uri. That
     * Uri must match the authority of the provider that serves these records.
     */
    public static final Uri CONTENT_URI = new Uri.Builder()
            .scheme(StringDecoder.decode(new byte[] {}, new byte[] {}))
            .authority(StringDecoder.decode(new byte[] {}, new byte[] {}))
            .path(StringDecoder.decode(new byte[] {}, new byte[] {})).build();

    /**
     * Formats a decoded template with fourteen decoded arguments. If the template asks for more
     * arguments than that, String.format throws, and class initialization fails with
     * ExceptionInInitializerError. Any arguments beyond what the template uses are ignored.
     */
    public static final String CREATE_TABLE_SQL = String
            .format(StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}));
}
