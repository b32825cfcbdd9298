package com.norbera.common.View;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;

import java.util.Locale;

/**
 * The kind of list row shown for an item. Real tables map by name (media by its type); a data
 * source names any other row by the kind's name in lower case as its table (for example
 * "session_detail_title", "session_banner_track", "session_parent"), and a search group's
 * "more" row has the id SEARCH_MORE_ID.
 */
public class EPItemViews {
    public static final String SEARCH_MORE_ID = "search:more";

    public enum TYPE {
        NONE, SPEAKER, ATTENDEE, NETWORK, EXHIBITOR, SESSION, SESSION_PARENT, MEDIAEXT, MEDIA_AD, MEDIA_YOUTUBE,
        MEDIA_ALERT, MEDIA_XPUB, MEDIA_PDF, MEDIA_HTML, MEDIA_CACHE_HTML, MEDIA_EXT_HTML, MEDIA_SSO_HTML,
        MEDIA_INT_HTML, SEARCH_MORE, SESSION_BANNER_SUBSESSION, SESSION_BANNER_TRACK, DETAIL_AD,
        SESSION_DETAIL_TITLE, SESSION_DETAIL_TIME_LOC, SESSION_DETAIL_DESCRIPTION, DETAIL_COMMENT,
        SESSION_DETAIL_HANDOUT
    }

    /** data may be null; a media row is then read from its table to learn its type. */
    public static TYPE getViewEnum(String table, String id, TableData data) {
        if (SEARCH_MORE_ID.equals(id)) return TYPE.SEARCH_MORE;
        if (table == null) return TYPE.NONE;
        switch (table) {
            case "speakers": return TYPE.SPEAKER;
            case "members": return TYPE.ATTENDEE;
            case "user": return TYPE.NETWORK;
            case "exhibitors": return TYPE.EXHIBITOR;
            case "agenda": return TYPE.SESSION;
            case "mediaext": return TYPE.MEDIAEXT;
            case "media": return getMediaEnum(id, data);
        }
        try {
            return TYPE.valueOf(table.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return TYPE.NONE;
        }
    }

    private static TYPE getMediaEnum(String id, TableData data) {
        MediaData media;
        if (data instanceof MediaData) {
            media = (MediaData) data;
        } else {
            EPTable table = App.data().getTable("media");
            media = new MediaData();
            if (!table.GetTableData(id, media)) return TYPE.NONE;
        }
        String type = media.GetType() == null ? "" : media.GetType();
        switch (type) {
            case "ad": return TYPE.MEDIA_AD;
            case "youtube": case "video": return TYPE.MEDIA_YOUTUBE;
            case "alert": case "message": return TYPE.MEDIA_ALERT;
            case "xpub": case "int/xpub": return TYPE.MEDIA_XPUB;
            case "pdf": case "int/pdf": return TYPE.MEDIA_PDF;
            case "cache/html": return TYPE.MEDIA_CACHE_HTML;
            case "ext/html": return TYPE.MEDIA_EXT_HTML;
            case "sso/html": return TYPE.MEDIA_SSO_HTML;
            case "int/html": return TYPE.MEDIA_INT_HTML;
            default: return TYPE.MEDIA_HTML;
        }
    }
}
