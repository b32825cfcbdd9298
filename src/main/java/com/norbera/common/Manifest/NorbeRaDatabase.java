package com.norbera.common.Manifest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.List;

/**
 * One SQLite file of the event folder (the course database, userprofile.db), over android.database.sqlite.
 * bCreate: create the file when it does not exist; otherwise OpenFile fails on a missing file.
 */
public class NorbeRaDatabase {
    private static final String TAG = "NorbeRaDatabase";
    private final String mFileName;
    private final boolean bCreate;
    private SQLiteDatabase mDb;

    public NorbeRaDatabase(Context context, String fileName, boolean bCreate) {
        mFileName = fileName;
        this.bCreate = bCreate;
    }

    public String GetPath() {
        return mFileName.startsWith("/") ? mFileName : FilesUtil.getDir() + mFileName;
    }

    public synchronized boolean OpenFile() {
        if (mDb != null && mDb.isOpen())
            return true;
        String path = GetPath();
        if (!bCreate && !new File(path).exists()) {
            LogUtil.e(TAG, "OpenFile: no file " + path);
            return false;
        }
        try {
            mDb = SQLiteDatabase.openDatabase(path, null, bCreate ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "OpenFile " + path + ": " + e.getMessage());
            return false;
        }
    }

    public synchronized boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    /** The cursor of a query, or null when the database is closed or the query fails. */
    public Cursor Query(String sql, String... args) {
        if (!isOpen())
            return null;
        try {
            return mDb.rawQuery(sql, args);
        } catch (Exception e) {
            LogUtil.e(TAG, "Query " + sql + ": " + e.getMessage());
            return null;
        }
    }

    /** First column of the first row, "" when there is none. */
    public String GetValue(String sql, String... args) {
        Cursor c = Query(sql, args);
        String value = "";
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0))
                value = c.getString(0);
            c.close();
        }
        return value;
    }

    /** Appends the first column of every row to out; returns the number of rows. */
    public int GetColumn(List<String> out, String sql, String... args) {
        Cursor c = Query(sql, args);
        int n = 0;
        if (c != null) {
            while (c.moveToNext()) {
                out.add(c.isNull(0) ? "" : c.getString(0));
                n++;
            }
            c.close();
        }
        return n;
    }

    public boolean Execute(String sql, Object... args) {
        if (!isOpen())
            return false;
        try {
            mDb.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "Execute " + sql + ": " + e.getMessage());
            return false;
        }
    }

    /** Runs an UPDATE or DELETE and returns the number of rows it changed (-1 on failure). */
    public int ExecuteCount(String sql, String... args) {
        if (!isOpen())
            return -1;
        try {
            SQLiteStatement st = mDb.compileStatement(sql);
            st.bindAllArgsAsStrings(args);
            int n = st.executeUpdateDelete();
            st.close();
            return n;
        } catch (Exception e) {
            LogUtil.e(TAG, "ExecuteCount " + sql + ": " + e.getMessage());
            return -1;
        }
    }

    public synchronized void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }
}
