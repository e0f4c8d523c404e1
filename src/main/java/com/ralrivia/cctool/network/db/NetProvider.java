/*
 * Concrete provider whose matcher recognizes no URI and whose MIME type list is empty, so getType
 * yields null for every URI, while the inherited table operations run on a DbHelper.
 */
package com.ralrivia.cctool.network.db;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrivia.cctool.provider.base.BaseProvider;

import app.db.DbHelper;

public class NetProvider extends BaseProvider {

    @Override
    public UriMatcher createUriMatcher() {
        return new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public String[] createMimeTypes() {
        return new String[] {};
    }

    @Override
    public SQLiteOpenHelper createOpenHelper() {
        return new DbHelper(getContext());
    }
}
