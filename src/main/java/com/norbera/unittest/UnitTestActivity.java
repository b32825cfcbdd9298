/*
 * Shows every unit test as a row in a ListView, with a header at position 0 and the test at index
 * n - 1 at position n. Tapping a row runs a test that has not started, resets a finished one, and
 * ignores a running one. Tests call back UnitTestUpdate and UnitTestFinished, which both call
 * notifyDataSetChanged. That rebuilds each row with a background color taken from the test's
 * result and with its log text.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class UnitTestActivity extends Activity implements UnitTestHandler 
{
	/**
	 * Static, so the list outlives each activity instance. onCreate clears it and lists the tests
	 * again.
	 */
	private static ArrayList<UnitTest> testList = new ArrayList<UnitTest>();
	/**
	 * Created lazily by GetListViewAdapter and shared by the ListView and the handler callbacks.
	 */
	private BaseAdapter listViewAdapter = null;
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	        super.onCreate(savedInstanceState);
	        App.data().setPackageName("com.norbera.test");
	        Context context = this.getBaseContext();
	        testList.clear();
	        testList.add(new UserProfileTest(this,this));
	        testList.add(new ScheduleBlocksUnitTest(this));
	        testList.add(new DownloadLibraryUnitTest(this));
	        testList.add(new IndexUnitTest(this));
	        testList.add(new iCalUnitTest(this));
	        ListView lv = new ListView(context);
	        lv.setBackgroundColor(Color.WHITE);
	        lv.setAdapter(GetListViewAdapter());
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    	{
		        	// Position 0 is the header, so tapping position 3 maps to testList index 2,
		        	// the DownloadLibraryUnitTest.
		        	if (position != 0)
		        	{
		        		// A running test ignores taps, so it cannot be restarted or reset while
		        		// its callbacks are pending.
		        		if (testList.get(position-1).GetResult() == UnitTest.UNIT_TEST_RUNNING)
		        		{
		        			
		        		}	
		        		else
		        		{
		        			// A finished test is reset rather than rerun, so rerunning it takes
		        			// two taps.
		        			if ((testList.get(position-1).GetResult() == UnitTest.UNIT_TEST_FAILURE))
		        			{
		        				testList.get(position-1).ResetTest();
		        			}
		        			else if (testList.get(position-1).GetResult() == UnitTest.UNIT_TEST_SUCCESS)
		        			{
		        				testList.get(position-1).ResetTest();
		        			}
		        			else
		        			{	
		        				// Runs on the UI thread and ignores the returned code; the row
		        				// learns the result through the handler callbacks.
		        				LogUtil.i("UnitTestActivity","Running Test " + testList.get(position-1).GetName() + " ************************************");
		        				testList.get(position-1).SetShowLog(true);
		        				testList.get(position-1).Run();
		        			}
		        		}
		        	}
		    	}
		    });

	        lv.setTextFilterEnabled(true);
	        this.setContentView(lv);
	        
	 }

    /**
     * Returns the same adapter on every call, so handler refreshes reach the adapter the ListView
     * holds.
     */
    public BaseAdapter GetListViewAdapter()
    {
        if (listViewAdapter == null)
        {	
            listViewAdapter = new CustomViewAdapter();
        }
        return listViewAdapter;
    }
    public class CustomViewAdapter extends BaseAdapter
    {
        DefinesListView.DefinesListViewHandler handler;

        /**
         * Maps each of the four result codes to a color; any other value leaves the view's color
         * unchanged.
         */
        public void SetBackgroundColor(int i,View v)
        {
    		if (testList.get(i).GetResult() == UnitTest.UNIT_TEST_SUCCESS)
    			v.setBackgroundColor(Color.GREEN);
    		else if (testList.get(i).GetResult() == UnitTest.UNIT_TEST_RUNNING)
    			v.setBackgroundColor(Color.YELLOW);
    		else if (testList.get(i).GetResult() == UnitTest.UNIT_TEST_FAILURE)
    			v.setBackgroundColor(Color.RED);
    		else if (testList.get(i).GetResult() == UnitTest.UNIT_TEST_NOT_STARTED)
    			v.setBackgroundColor(Color.WHITE);
        }	    	
    	
        public long getItemId(int position) 
        {
            return position;
        }

        public Object getItem(int position) 
        {
            return null;
        }

        @Override
        public int getCount() 
        {
        	// Adds one for the header row, so five tests give six rows.
        	return testList.size()+1;
        }
        
        
        /**
         * Builds new views on every call without using convertView, so each refresh reflects the
         * current result and log.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            Context context = UnitTestActivity.this.getBaseContext();
            if (position == 0)
            {
        		LinearLayout ll = new LinearLayout(context);
        		ll.setBackgroundColor(Color.WHITE);
        		ll.setOrientation(LinearLayout.HORIZONTAL);
        		TextView tv = new TextView(context);
        		tv.setText("Unit Tests");
        		tv.setTextColor(Color.BLACK);
        		tv.setBackgroundColor(Color.TRANSPARENT);
        		tv.setTypeface(Typeface.DEFAULT_BOLD);
        		tv.setPadding(10, 10, 10, 10);
        		tv.setTextSize(34);
        		ll.addView(tv);
        		return ll;
            }
            int i = position-1;
    		
    		LinearLayout ll = new LinearLayout(context);
    		ll.setBackgroundColor(Color.WHITE);
    		ll.setMinimumHeight(EPUtility.DP(20)*4);
    		ll.setOrientation(LinearLayout.VERTICAL);
    		
    		LinearLayout ll2 = new LinearLayout(context);
    		ll2.setBackgroundColor(Color.WHITE);
    		ll2.setOrientation(LinearLayout.HORIZONTAL);
    		
    		SetBackgroundColor(i,ll2);    		
    		
    		TextView tv = new TextView(context);
    		tv.setText(testList.get(i).GetName());
    		tv.setTextSize(24);
    		tv.setTextColor(Color.BLACK);
    		tv.setBackgroundColor(Color.TRANSPARENT);
    		tv.setTypeface(Typeface.DEFAULT_BOLD);
    		tv.setPadding(10, 10, 10, 10);
    		ll2.addView(tv);
    		
    		ll.addView(ll2);
    		
    		TextView tv2 = new TextView(context);
    		tv2.setTextSize(16);
    		tv2.setTextColor(Color.BLACK);
    		tv2.setBackgroundColor(Color.WHITE);

   			// The log text is always set, but GONE hides it without taking space until the test
   			// has been run from this screen.
   			tv2.setText(testList.get(i).GetLog());

    		if (testList.get(i).ShowLog())
    			tv2.setVisibility(View.VISIBLE);
    		else
    			tv2.setVisibility(View.GONE);
    		ll.addView(tv2);
    		return ll;
            
    }
      
        
}
	 /**
	  * Redraws every row so that result colors and logs show the current state of each test.
	  */
	 @Override
		public void UnitTestUpdate() {
			GetListViewAdapter().notifyDataSetChanged();
			
		}

		/**
		 * Ignores success; the row color is taken from the test's own result code.
		 */
		@Override
		public void UnitTestFinished(boolean success) {
			GetListViewAdapter().notifyDataSetChanged();
			
		}
}
