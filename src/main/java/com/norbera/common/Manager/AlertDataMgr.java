/*
 * Holds the current event's alerts and renders them. AlertDbData binds to the "alert" table for
 * one confid in Setup and merges in the server alert feed found in the event folder. GetAlertTable
 * runs Setup on first use when nothing is bound yet. GetAlerts reads each row by id into
 * AlertData, and both the debug listing and the banner HTML are built from that list. Setup,
 * GetAlertTable and GetAlerts are synchronized, so a setup on the background thread and a reader
 * on another thread do not interleave.
 */
package com.norbera.common.Manager;

import com.norbera.common.App;
import com.norbera.common.Data.AlertData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.ManifestItem;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The event's alerts (table "alert", with the content server's alert feed) and the banner HTML built from them.
 */
public class AlertDataMgr {
    private static final String TAG = "AlertDataMgr";
    private final AlertDbData mAlertDbData = new AlertDbData();

    public AlertDbData getAlertDbData() {
        return mAlertDbData;
    }

    // Debug listing of the alerts now held, one HTML line each.
    public String printCurrentAlarms() {
        // Reads mConfid directly, so the header shows an empty confid until Setup has run.
        StringBuilder sb = new StringBuilder("Alerts (" + mAlertDbData.mConfid + "):<br/>");
        for (AlertData a : mAlertDbData.GetAlerts()) {
            sb.append(a.GetId()).append(": ").append(a.GetName()).append("<br/>");
        }
        return sb.toString();
    }

    public static class AlertDbData {
        private String mConfid = "";
        private AlertTable mAlertTable;

        public synchronized boolean Setup(String confid) {
            // The confid is recorded even when no table is found; the return value tells whether a
            // table is bound.
            mConfid = confid;
            mAlertTable = (AlertTable) App.data().getTable("alert");
            LogUtil.i(TAG, "Setup " + confid + ": " + (mAlertTable != null));
            if (mAlertTable != null) {
                // Feed alerts are added only when there is a table to hold them.
                AddServerAlerts(FilesUtil.getDir(confid));
            }
            return mAlertTable != null;
        }

        // The content server's alert feed, alert.zip (alert.xml: <alerts><alert id name url type ts>desc</alert>),
        // fetched by the last update, joins the event's own alerts.
        private void AddServerAlerts(String dir) {
            ManifestItem feed = new ManifestItem(dir + "alert.xml");
            // The order matters: the zip must exist, unzipping it into the same folder must
            // succeed, and only then is alert.xml opened. If any step fails, no server alerts are
            // added and Setup still succeeds.
            if (new File(dir + "alert.zip").exists() && FilesUtil.unzip(dir, "alert.zip") && feed.OpenFile()) {
                for (int i = 0; i < feed.GetNumItems(); i++) {
                    NorbeRaElement a = feed.GetElement(i);
                    // The element's text becomes the alert's description.
                    mAlertTable.AddAlert(a.GetAttribute("id"), a.GetAttribute("name"), a.GetText(), a.GetAttribute("url"),
                            a.GetAttribute("type"), a.GetAttribute("ts"));
                }
            }
        }

        public synchronized AlertTable GetAlertTable() {
            // If Setup never ran or found no table, every call tries Setup again with the current
            // confid, so a table that appears later is picked up.
            if (mAlertTable == null) {
                Setup(App.data().getCurrentConfid());
            }
            return mAlertTable;
        }

        synchronized ArrayList<AlertData> GetAlerts() {
            ArrayList<AlertData> alerts = new ArrayList<AlertData>();
            AlertTable table = GetAlertTable();
            if (table != null) {
                ArrayList<String> ids = new ArrayList<String>();
                // An id whose row GetTableData cannot read is left out of the result.
                table.GetIdList(ids);
                for (String id : ids) {
                    AlertData a = new AlertData();
                    if (table.GetTableData(id, a)) {
                        alerts.add(a);
                    }
                }
            }
            return alerts;
        }

        /**
         * Builds one banner per alert linking to its URN; a remote banner image is
         * queued in imageLibrary and shown from its local file once downloaded.
         */
        public String GetAlertBannersAsHtmlFragment(DownloadLibrary imageLibrary) {
            StringBuilder sb = new StringBuilder();
            for (AlertData a : GetAlerts()) {
                String img = a.Get("icon");
                // Only icons EPUtility.IsHTTP accepts go through the download library; other icon
                // values are used as they are.
                if (EPUtility.IsHTTP(img)) {
                    DownloadLibraryItem item = imageLibrary.GetItem(img);
                    // A downloaded icon is shown from its local file. Otherwise the URL is queued
                    // and this pass uses the remote address, so a later render shows the local
                    // copy.
                    if (item != null && item.GetLocal()) {
                        img = "file://" + item.GetFilePath();
                    } else {
                        imageLibrary.AddItem(img);
                    }
                }
                // Each banner links to its alert's URN: confid "abc" and id "7" give
                // "urn:norbera:abc:alert:id:7".
                sb.append("<div class=\"alert_banner\"><a href=\"urn:norbera:").append(mConfid)
                        .append(":alert:id:").append(a.GetId()).append("\">");
                // An empty icon leaves the banner as plain linked text.
                if (img.length() > 0) {
                    sb.append("<img src=\"").append(img).append("\"/>");
                }
                sb.append(a.GetName()).append("</a></div>");
            }
            return sb.toString();
        }
    }
}
