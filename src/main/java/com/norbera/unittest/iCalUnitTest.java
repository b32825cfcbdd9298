/*
 * Runs a round trip through the ICS format. It parses a fixed calendar holding two events into the
 * agenda table with the user profile. The parse counts as passing only when the id map passed to
 * ReadICS is empty afterwards. It then generates ICS text from that schedule, using the
 * organisation and project defines. That text must equal the input string exactly for the test to
 * succeed.
 */
package com.norbera.unittest;

import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.iCal;

import java.util.HashMap;
import java.util.Map;

public class iCalUnitTest extends UnitTest {


	public iCalUnitTest(UnitTestHandler h)
	{
		super(h);
		name = "ICS Parse Test";
	}

	@Override
	public int Run()
	{
		Log("Testing iCal format");
		mResult = UNIT_TEST_RUNNING;
		handler.UnitTestUpdate();

		iCal ics = new iCal();
		App.getManifest();
		AgendaTable at = (AgendaTable)App.data().getTable("agenda");
		// The keys match the numbers embedded in the two event UIDs, 2003 and 2004.
		Map<String,String> map = new HashMap<String,String>();
		map.put("2003", "2003");
		map.put("2004", "2004");
		
		String iCal = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//SampleOrg/NORBERA//EN\nBEGIN:VEVENT\nUID:SampleOrg_Event1_2003_sample@calendar.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nBEGIN:VEVENT\nUID:Test_Event0_2004_sample@calendar.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nEND:VCALENDAR\n";
        ics.ReadICS(iCal,App.data().getUserProfile(), at,map);
		// An empty map is the only condition counted as a successful parse.
		if (map.size() == 0)
		{
			Log("ICS Test: Success");
			// Stays RUNNING after the first phase while still calling UnitTestFinished, so the row
			// refreshes before the comparison step.
			mResult = UNIT_TEST_RUNNING;
			handler.UnitTestFinished(true);
		}
		else
		{
			Log("ICS Test: Failure");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			return mResult;
		}
		String org = App.data().getDefine("EP_ORG_NAME");
		String project = App.data().getDefine("EP_PROJECT_NAME");
		String result = ics.CreateICS_FromSchedule(App.data().getUserProfile(), at,"",org,project,false);
		LogUtil.i("iCalUnitTest", result);

		// Compares the strings exactly, so any difference in field order, line endings or values
		// fails the test.
		if (result.equals(iCal))
        {
	        Log("ICS Test compare: Success");
			mResult = UNIT_TEST_SUCCESS;
			handler.UnitTestFinished(true);
        }
		else
		{
			Log("ICS Test compare: Failure");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			return mResult;
		}

		return mResult;

	}
}
