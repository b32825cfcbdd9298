/*
 * Holds one language's string table in memory, loaded lazily on the first getString and dropped by
 * SetLanguage so that the next lookup reloads it. All access is synchronized on the class. A
 * language without an asset falls back to English, and when neither asset exists every id returns
 * "".
 */
package com.norbera.common.Utils;

import android.util.SparseArray;

// Numbered user strings from one asset table per language (assets data/local_<lang>.txt, lines "id<TAB>text").
public class EPLocal {
    private static final String TAG = "EPLocal";
    private static String mLanguage = "en";
    private static SparseArray<String> mStrings = null;

    private EPLocal() {}

    public static synchronized void SetLanguage(String language) {
        mLanguage = (language == null || language.equals("")) ? "en" : language;
        // Clearing the cache instead of reloading defers the asset read to the next getString.
        mStrings = null;
    }

    public static synchronized void init() {
        String table = EPUtility.GetStringFromAssets("data/local_" + mLanguage + ".txt");
        if (table == null) table = EPUtility.GetStringFromAssets("data/local_en.txt");
        mStrings = new SparseArray<String>();
        if (table == null) {
            LogUtil.e(TAG, "string table missing");
            return;
        }
        for (String line : table.split("\n")) {
            int tab = line.indexOf('\t');
            // Lines without a tab, or with nothing before the tab, are skipped.
            if (tab <= 0) continue;
            try {
                // Carriage returns are stripped so CRLF files load cleanly; a repeated id keeps
                // its last line.
                mStrings.put(Integer.parseInt(line.substring(0, tab).trim()), line.substring(tab + 1).replace("\r", ""));
            } catch (NumberFormatException e) {
                LogUtil.w(TAG, "bad line: " + line);
            }
        }
    }

    public static synchronized String getString(int id) {
        if (mStrings == null) init();
        // Unknown ids return "" rather than null.
        return mStrings.get(id, "");
    }
}
