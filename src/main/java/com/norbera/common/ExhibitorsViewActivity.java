package com.norbera.common;

import com.norbera.common.Activity.ExhibitorListActivity;

/** The exhibitors, or those an exhibitors:filter:col=value|... URN selects. */
public class ExhibitorsViewActivity extends ExhibitorListActivity {
}
