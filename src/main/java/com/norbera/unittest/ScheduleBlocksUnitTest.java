package com.norbera.unittest;

import com.norbera.common.App;
import com.norbera.common.SessionDetailActivity;

import java.util.ArrayList;

/**
 * Adds a block of sessions to the schedule in one merge, checks each is scheduled, then removes
 * the block and checks each is gone.
 */
public class ScheduleBlocksUnitTest extends UnitTest {

	public ScheduleBlocksUnitTest(UnitTestHandler h) {
		super(h);
		name = "Schedule Blocks Test";
	}

	@Override
	public int Run() {
		mResult = UNIT_TEST_RUNNING;
		handler.UnitTestUpdate();
		ArrayList<String> block = new ArrayList<String>();
		for (int i = 1; i <= 3; i++)
			block.add("unittest" + i);
		boolean ok = SessionDetailActivity.ScheduleSessionAdd(App.getAppContext(), block);
		for (String id : block)
			ok = ok && SessionDetailActivity.ScheduleSessionExists(id);
		Log("Add block: " + ok);
		ok = ok && SessionDetailActivity.ScheduleSessionRemove(App.getAppContext(), block);
		for (String id : block)
			ok = ok && !SessionDetailActivity.ScheduleSessionExists(id);
		Log(ok ? "Schedule Blocks Test: Success" : "Schedule Blocks Test: Failure");
		mResult = ok ? UNIT_TEST_SUCCESS : UNIT_TEST_FAILURE;
		handler.UnitTestFinished(ok);
		return mResult;
	}
}
