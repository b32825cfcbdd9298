/*
 * Lists the sessions of one day whose start minute falls within a range, optionally restricted to
 * some tracks, as one ungrouped agenda group built in Load from the intent extras.
 */
package com.norbera.common.Activity;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Arrays;

/** Sessions of "day" starting from minute "tsi" to before "tei", of the tracks in "categoryList" (all when none). */
public class SessionDayTimeListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return EPUtility.ConvertDateToDayOfWeekPlusShortDate(getIntent().getStringExtra("day"));
    }

    @Override
    protected void Load() {
        String[] categories = getIntent().getStringArrayExtra("categoryList");
        // "tsi" and "tei" are parsed as minutes of the day; a missing or non-numeric value throws
        // NumberFormatException.
        int from = Integer.parseInt(getIntent().getStringExtra("tsi"));
        int to = Integer.parseInt(getIntent().getStringExtra("tei"));
        ArrayList<String> found = new ArrayList<String>();
        for (String id : Sessions()) {
            AgendaData s = Session(id);
            int start = EPUtility.GetTimeInMinutesFromTime(s.GetStart());
            // The range is half-open: with tsi 540 and tei 600, a start of 540 is kept and a start
            // of 600 is not. A null or empty category list keeps every track.
            if (EPUtility.CompareDate(s.GetDate(), getIntent().getStringExtra("day")) == 0 && start >= from && start < to
                    && (categories == null || categories.length == 0 || Arrays.asList(categories).contains(s.GetCategoryId())))
                found.add(id);
        }
        mList.AddGroup("agenda", "", found);
    }
}
