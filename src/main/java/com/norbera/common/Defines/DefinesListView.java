package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** A list whose rows, count and clicks come from a DefinesListViewHandler. */
public class DefinesListView extends DefinesView {
    private DefinesListViewHandler mHandler = null;
    private boolean bSeparator = true;
    private boolean bClickable = true;
    private ListView mListView = null;

    public interface DefinesListViewHandler {
        View DefinesListViewItemView(View convertView, ViewGroup parent, int index);
        void DefinesListViewOnItemClick(View v, int index);
        boolean DefinesListViewOnItemLongClick(View v, int index);
        BaseAdapter GetListViewAdapter();
        int NumDefinesListViewItems();
    }

    public void SetSeparator(boolean separator) {
        bSeparator = separator;
    }

    /** A list that is not clickable shows no highlight on a touched row; clicks still reach the handler. */
    public void SetClickable(boolean clickable) {
        bClickable = clickable;
    }

    public void SetHandler(DefinesListViewHandler handler) {
        mHandler = handler;
    }

    public ListView GetLv() {
        return mListView;
    }

    @Override
    protected boolean FillsHeight() {
        return true;
    }

    @Override
    public View BuildView(Context context) {
        mListView = new ListView(context);
        if (!bSeparator) {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        }
        if (!bClickable) mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (mHandler != null) {
            mListView.setAdapter(mHandler.GetListViewAdapter());
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mHandler.DefinesListViewOnItemClick(view, position);
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return mHandler.DefinesListViewOnItemLongClick(view, position);
                }
            });
        }
        return ApplyStyle(mListView);
    }
}
