/*
 * Carries one download's fields between components as a Parcelable: the Parcel constructor reads
 * back, in exactly the same order, what writeToParcel writes, and CREATOR rebuilds beans from a
 * Parcel.
 */
package com.ralrivia.cctool.helper.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One file to download (the app's update): what DownloadManager hands to the download tasks,
 * what the download records keep and what the download broadcasts carry.
 */
public class VSDownloadFileBean implements Parcelable {
    public String packageName;
    public String fileName;
    public File localFile;
    public int status;
    public long totalSize;
    public String action;
    public String extraKey;
    public String checksum;
    public String url;
    public String jsonData;
    public String versionName;

    public VSDownloadFileBean() {
    }

    protected VSDownloadFileBean(Parcel in) {
        packageName = in.readString();
        fileName = in.readString();
        // The File travels as its path string, and writeToParcel writes null when there is no
        // file, so a null localFile survives the round trip.
        String path = in.readString();
        localFile = path == null ? null : new File(path);
        status = in.readInt();
        totalSize = in.readLong();
        action = in.readString();
        extraKey = in.readString();
        checksum = in.readString();
        url = in.readString();
        jsonData = in.readString();
        versionName = in.readString();
    }

    public String getJsonData() {
        return jsonData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(fileName);
        dest.writeString(localFile == null ? null : localFile.getPath());
        dest.writeInt(status);
        dest.writeLong(totalSize);
        dest.writeString(action);
        dest.writeString(extraKey);
        dest.writeString(checksum);
        dest.writeString(url);
        dest.writeString(jsonData);
        dest.writeString(versionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this; Parcels and intent extras use it to rebuild beans, for example
     * through getParcelableExtra.
     */
    public static final Creator<VSDownloadFileBean> CREATOR = new Creator<VSDownloadFileBean>() {
        @Override
        public VSDownloadFileBean createFromParcel(Parcel in) {
            return new VSDownloadFileBean(in);
        }

        @Override
        public VSDownloadFileBean[] newArray(int size) {
            return new VSDownloadFileBean[size];
        }
    };
}
