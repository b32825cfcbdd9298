package com.norbera.common;

import com.norbera.common.Activity.EPListActivity;

/** My schedule: the scheduled sessions, grouped by day. */
public class DayScheduleActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Schedule");
    }

    @Override
    protected String EmptyText() {
        return "No sessions in your schedule yet. Press and hold a session to add it.";
    }

    @Override
    protected void Load() {
        AddByDate(InOrder("agenda", Profile("agenda", "schedule")));
    }
}
