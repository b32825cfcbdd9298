package com.norbera.common.Activity;

/** The sessions the user claims credit for, grouped by day. */
public class CreditListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return "Credits";
    }

    @Override
    protected String EmptyText() {
        return "No credited sessions.";
    }

    @Override
    protected void Load() {
        AddByDate(InOrder("agenda", Profile("agenda", "credit")));
    }
}
