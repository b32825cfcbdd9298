package com.norbera.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPUtility;

/** Merges an ICS calendar (downloaded over http) into the user's schedule and tells its handler when done. */
public class IcsManager extends Handler {

    public interface IcsManagerHandler {
        void IcsManagerUpdated(boolean success);
    }

    private final IcsManagerHandler mHandler;

    public IcsManager(IcsManagerHandler handler) {
        super(Looper.getMainLooper());
        mHandler = handler;
    }

    /** Fetches the calendar at url (##USERNAME##/##CONFID## filled in); nothing happens for an empty url. */
    public void Load(String url) {
        if (url == null || url.equals(""))
            return;
        new HttpConnection(this).get(EPUtility.ModifyURLWithHashCodes(url, true));
    }

    /** Reads ICS text into the schedule; true when it held at least one event. */
    public boolean Import(String ics) {
        return new iCal().ReadICS(ics, App.data().getUserProfile(), (AgendaTable) App.data().getTable("agenda"), null) > 0;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HttpConnection.DID_SUCCEED) {
            boolean ok = Import((String) msg.obj);
            if (mHandler != null)
                mHandler.IcsManagerUpdated(ok);
        } else if (msg.what == HttpConnection.DID_ERROR && mHandler != null) {
            mHandler.IcsManagerUpdated(false);
        }
    }
}
