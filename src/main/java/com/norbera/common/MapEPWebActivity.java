package com.norbera.common;

import android.os.Bundle;

/**
 * The map screens: the map index ("urn:norbera:all:mapview::", a venue's maps) and a map view
 * (mapview:mapid/map/exh_location/agenda_location). A tile opens its map or venue in a new screen.
 * Extra "dataSource": "exhibitors" or "agenda" pins that table's items, otherwise both.
 */
public class MapEPWebActivity extends EPWebActivity {
    private String dataSource = "";

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        super.BeforeActivityCreated(savedInstanceState);
        dataSource = getIntent().getStringExtra("dataSource");
        if (title.equals("")) {
            title = App.data().defines().getActivityTitle("Maps");
        }
        return true;
    }

    @Override
    protected Object CreateUserData() {
        if ("exhibitors".equals(dataSource)) {
            return new ExhibitorsLocationDataSource("exhibitors", true);
        } else if ("agenda".equals(dataSource)) {
            return new AgendaLocationDataSource("agenda", true);
        }
        return new CombinedLocationDataSource("agenda", true);
    }

    @Override
    public void WebViewCreated(android.webkit.WebView view) {
        super.WebViewCreated(view);
        epWebView.SetPushNewActivity(true);
    }
}
