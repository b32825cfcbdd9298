/*
 * Builds the meeting form in code, checks the times on save, and stores the meeting in the user
 * profile. BeforeActivityCreated fills mDays before the view is built, because the day spinner's
 * adapter is made from that list. DefinesBasicViewItemView creates the spinner and one EditText
 * per FIELDS entry. mEdits keeps the fields in FIELDS order, and Save relies on that to read start
 * and stop at indexes 0 and 1. Save writes the same values both to the JSON kept in the profile
 * and to the result intent.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The meeting form: a day between "startDate" and "stopDate" (MM/dd/yyyy, as the EP_START/STOP_DATE
 * defines), start and stop times (H:mm), title, place and notes, prefilled from the extras. Save
 * keeps the meeting with the user's own items (meeting/reservation/"<date> <start>", the fields as
 * JSON; an edited meeting replaces the one it was opened with) and returns the fields to the caller.
 */
public class DateTimeActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    /**
     * These names serve as the intent extra names, the JSON keys and the view tags; HINTS must
     * keep the same length and order.
     */
    private static final String[] FIELDS = {"start", "stop", "meetingtitle", "location", "notes"};
    private static final String[] HINTS = {"Start (9:00)", "Stop (10:00)", "Title", "Location", "Notes"};
    private final ArrayList<String> mDays = new ArrayList<String>();
    private final EditText[] mEdits = new EditText[FIELDS.length];
    private Spinner mDay = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // Runs before the form is built; DefinesBasicViewItemView reads mDays to fill the day
        // spinner.
        mDays.addAll(Days(getIntent().getStringExtra("startDate"), getIntent().getStringExtra("stopDate")));
        return true;
    }

    /** Every day from start to stop; just start when either is not a date. */
    static ArrayList<String> Days(String start, String stop) {
        ArrayList<String> days = new ArrayList<String>();
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Non-lenient parsing rejects a month of 13 instead of rolling it into the next year.
        fmt.setLenient(false);
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(fmt.parse(start));
            Calendar last = Calendar.getInstance();
            last.setTime(fmt.parse(stop));
            // Inclusive at both ends: a start and stop two days apart give three entries, and a
            // stop before the start gives an empty list because the loop never runs.
            for (; !day.after(last); day.add(Calendar.DATE, 1))
                days.add(fmt.format(day.getTime()));
        } catch (ParseException e) {
            // An unparsable date leaves the start string alone as the only choice.
            days.clear();
            days.add(start);
        }
        return days;
    }

    /** Minutes of the day of "H:mm", -1 when it is not a time. */
    static int Minutes(String time) {
        // Accepts 0:00 to 23:59, with one or two hour digits and exactly two minute digits, so the
        // split below always gives two numbers; "9:30" gives 9*60+30 = 570.
        if (!time.matches("([01]?\\d|2[0-3]):[0-5]\\d"))
            return -1;
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        DefinesBasicView body = new DefinesBasicView();
        body.SetHandler(this);
        return HeaderOver("Meeting", body);
    }

    public View DefinesBasicViewItemView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = EPUtility.DP(16);
        layout.setPadding(pad, pad, pad, pad);
        mDay = new Spinner(this);
        mDay.setTag("date");
        mDay.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mDays));
        // A date extra that is not in the range (indexOf gives -1) falls back to the first day.
        int day = mDays.indexOf(getIntent().getStringExtra("date"));
        mDay.setSelection(day < 0 ? 0 : day);
        layout.addView(mDay);
        for (int i = 0; i < FIELDS.length; i++) {
            mEdits[i] = new EditText(this);
            mEdits[i].setTag(FIELDS[i]);
            mEdits[i].setHint(HINTS[i]);
            String val = getIntent().getStringExtra(FIELDS[i]);
            mEdits[i].setText(val == null ? "" : val);
            layout.addView(mEdits[i]);
        }
        Button save = new Button(this);
        save.setTag("save");
        save.setText("Save");
        // The activity is the listener for the button, and onClick routes the click by the view's
        // tag.
        save.setOnClickListener(this);
        layout.addView(save);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(layout);
        return scroll;
    }

    @Override
    public void onClick(View v) {
        // "save".equals is false for an untagged view, and every other view goes to the parent's
        // handler.
        if ("save".equals(v.getTag()))
            Save();
        else
            super.onClick(v);
    }

    private void Save() {
        String date = mDays.get(mDay.getSelectedItemPosition());
        String start = mEdits[0].getText().toString().trim();
        int from = Minutes(start);
        int to = Minutes(mEdits[1].getText().toString().trim());
        // Stop must be strictly after start: 9:00 to 10:00 gives 540 and 600 and passes, while
        // 10:00 to 10:00 fails; a malformed stop is -1, which is never above a valid start.
        if (from < 0 || to <= from) {
            Toast.makeText(this, "Enter a start time before the stop time (H:mm).", Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent();
        JSONObject json = new JSONObject();
        try {
            json.put("date", date);
            // The result carries the same keys as the stored JSON, date included.
            data.putExtra("date", date);
            for (int i = 0; i < FIELDS.length; i++) {
                String val = mEdits[i].getText().toString().trim();
                json.put(FIELDS[i], val);
                data.putExtra(FIELDS[i], val);
            }
        } catch (JSONException e) {
            // On a JSON failure nothing is stored and the form stays open.
            return;
        }
        UserProfile up = App.data().getUserProfile();
        // When editing, the old entry is removed under the key built from the original extras, so
        // changing the date or start moves the meeting instead of copying it.
        if (getIntent().getBooleanExtra("editing", false))
            up.Remove("meeting", "reservation", getIntent().getStringExtra("date") + " " + getIntent().getStringExtra("start"));
        // The key is "<date> <start>", with start as typed and trimmed; two meetings with the same
        // date and start share one key.
        up.AddWithPerm("priv", "meeting", "reservation", date + " " + start, "0", "store", json.toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
