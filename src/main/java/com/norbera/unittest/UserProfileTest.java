/*
 * Round-trips one note through the user profile. It adds the note under a new id, checks that it
 * exists, reads its value back, removes it and checks that it is gone. State changes and the
 * result are reported through the UnitTestHandler.
 */
package com.norbera.unittest;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.UserProfile;

/**
 * Stores, reads back and removes a note in the user profile. The context is the listing screen.
 */
public class UserProfileTest extends UnitTest {

	public UserProfileTest(UnitTestHandler h, Context c) {
		super(h);
		name = "UserProfile Test";
	}

	@Override
	public int Run() {
		mResult = UNIT_TEST_RUNNING;
		handler.UnitTestUpdate();
		UserProfile up = App.data().getUserProfile();
		// The id includes the current profile time, so each run uses a note id that earlier runs
		// did not leave behind.
		String id = "unittest_" + UserProfile.GetTime();
		boolean ok = up.Add("unittest", "note", id, "0", "store", "UserProfileTest");
		Log("Add: " + ok);
		ok = ok && up.ItemExists("unittest", "note", id);
		ok = ok && "UserProfileTest".equals(up.GetItem("unittest", "note", id).GetVal());
		Log("Read back: " + ok);
		// The chained && skips every later step after the first failure. Remove runs only if the
		// add and the read-back both passed.
		ok = ok && up.Remove("unittest", "note", id) && !up.ItemExists("unittest", "note", id);
		Log(ok ? "UserProfile Test: Success" : "UserProfile Test: Failure");
		mResult = ok ? UNIT_TEST_SUCCESS : UNIT_TEST_FAILURE;
		handler.UnitTestFinished(ok);
		return mResult;
	}
}
