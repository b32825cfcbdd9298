/*
 * Gathers build and runtime details into a Bundle of strings: the build file's three fields, the
 * local manifest version for the current event, a proof or release flag, and the time of the call.
 */
package com.norbera.common.Utils;

import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Manifest.ManifestParser;

public class BuildInfoHelper {
    private BuildInfoHelper() {}

    // Build metadata from assets data/build.txt ("<app version>-<revision>-<build date>").
    public static Bundle getInfo() {
        Bundle info = new Bundle();
        String build = EPUtility.GetStringFromAssets("data/build.txt");
        // Only the first three dash-separated parts are used: "2.1-77-x" gives version "2.1",
        // revision "77" and build date "x"; a missing file leaves all three empty.
        String[] parts = (build == null) ? new String[0] : build.trim().split("-");
        info.putString("app_version", parts.length > 0 ? parts[0] : "");
        info.putString("revision_number", parts.length > 1 ? parts[1] : "");
        info.putString("build_date", parts.length > 2 ? parts[2] : "");
        info.putString("getManifest", String.valueOf(ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid())));
        // PROOF when the manifest URL define contains "proof", letter case included; the timestamp
        // below is the time of this call in UTC, not of the build.
        info.putString("release", App.data().getDefine("MANIFEST_URL_LOCATION").contains("proof") ? "PROOF" : "Release");
        info.putString("timestamp", EPTime.GetDateTime(EPTime.LOC_UTC, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
        return info;
    }
}
