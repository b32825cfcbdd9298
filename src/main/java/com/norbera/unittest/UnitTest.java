/*
 * Provides the base for each test in the list: a display name, a result code, an accumulated log,
 * a show-log flag and the handler that refreshes the UI. Subclasses set name in their constructor,
 * implement Run, and report progress through handler.UnitTestUpdate and handler.UnitTestFinished.
 */
package com.norbera.unittest;

import android.widget.EditText;
import android.widget.TextView;

import com.norbera.common.Utils.LogUtil;

public abstract class  UnitTest {
	
	public static final int UNIT_TEST_FAILURE = -1;
	public static final int UNIT_TEST_SUCCESS = 0;
	public static final int UNIT_TEST_RUNNING = 1;
	public static final int UNIT_TEST_NOT_STARTED = 2;
	
	
	String name = "UnitTest";
	/**
	 * Package-private, so subclasses in this package write it directly; the activity reads it
	 * through GetResult.
	 */
	int mResult = UNIT_TEST_NOT_STARTED;
	protected boolean showLog = false;
	protected TextView tv = null;
	protected EditText et = null;
	protected String log = "";
	protected UnitTestHandler handler = null;
	
	public UnitTest(UnitTestHandler h)
	{
		handler = h;
	}
	
	public String GetName()
	{
		return name;
	}
	
	public String GetLog()
	{
		return log;
	}
	
	/**
	 * Sends the line to LogUtil and appends it after a newline, so the log text always starts with
	 * "\n" once anything is logged.
	 */
	public String Log(String s)
	{
		LogUtil.i(name,s);
		log += "\n" + s;
		return log;
	}
	public void SetShowLog(boolean show)
	{
		showLog = show;
	}
	
	public boolean ShowLog()
	{
		return showLog;
	}
	
	public abstract int Run();
	
	/**
	 * Returns the test to its initial state and refreshes the UI, so the next tap on its row runs
	 * it again.
	 */
	public void ResetTest()
	{
		mResult = UNIT_TEST_NOT_STARTED;
		log = "";
		showLog = false;
		handler.UnitTestUpdate();
	}
	public int GetResult()
	{
		return mResult;
	}
}
