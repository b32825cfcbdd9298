/*
 * Runs two synchronous XML indexing checks in sequence and returns the verdict from Run. It first
 * copies the media asset to a file and indexes its Item elements under Media. It then checks the
 * first id, the URL attribute of the second element's sub-element, and the last id against fixed
 * values. Only if those pass does it index the speakers file's Person elements. There it applies
 * the same positional checks plus a lookup by id. Both phases report through
 * handler.UnitTestFinished.
 */
package com.norbera.unittest;

import com.norbera.common.NorbeRaXmlIndexer;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class IndexUnitTest extends UnitTest implements
		NorbeRaXmlIndexer.NorbeRaXmlIndexerHandler {
	private static final String IndexUnitTestName = "IndexUnitTest";
	private static final String Indexernotmatch_Label = "Element TagName != Media ";
	private static final String MediaXmlFileName = "media_0.xml";
	private static final String Successfully_Indexer_TestLabel = "Indexer Test: Success";
	private static final String Failure_Indexer_TestLabel = "Indexer Test: Failure";
	private static final String SpeakersXmlFileName = "speakers_0.xml";
	private static final String Successfully_IndexTestLabel = "Index Test: Success";
	private static final String Failure_IndexTestLabel = "Index Test: Failure";
	private static final String FirstMediaId = "7001";
	private static final String UrlTagName = "URL";
	private static final String UrlAttributeName = "s";
	private static final String LastMediaId = "7014";
	private static final String FirstSpeakerId = "3003";
	private static final String SecondSpeakerId = "3001";
	private static final String LastSpeakerId = "3006";
	private static final String MediaXmlAssetPath = "data/media_0.xml";
	private static final String SpeakersXmlAssetPath = "data/speakers_0.xml";

	public IndexUnitTest(UnitTestHandler handler) {
		super(handler);
		name = "Index Test";

	}

	/**
	 * Returns the first tag value, or "end" when tagValue is null; a non-null empty list throws
	 * IndexOutOfBoundsException.
	 */
	public String CreateUID(String xml, ArrayList<String> tagName,
			ArrayList<String> tagValue, int index) {
		if (tagValue != null) {
			return tagValue.get(0);
		}
		return "end";
	}

	@Override
	public int Run() {
		mResult = UNIT_TEST_RUNNING;
		handler.UnitTestUpdate();

		if (EPUtility.copyAssetToFile(MediaXmlAssetPath,
				MediaXmlFileName)) {
			// Indexes the copied file, not the asset itself, so the copy above must succeed first.
			NorbeRaXmlIndexer indexer = new NorbeRaXmlIndexer(
					MediaXmlFileName,
					"Media", "Item", "", this);
			if (indexer.Index()) {
				int numIndex = indexer.GetNumIndices();
				// Tag-name mismatches are only logged; they do not change mResult.
				for (int i = 0; i < numIndex; i++) {
					if (!indexer.GetElement(i).GetTagName()
							.equals("Item")) {
						LogUtil.e(IndexUnitTestName, Indexernotmatch_Label);
					}
				}
				// Needs at least two indexed elements. The last element is found at numIndex - 1,
				// so with 14 items it is element 13, whose id must equal LastMediaId.
				if (indexer.GetElement(0).GetAttribute("id")
						.equals(FirstMediaId)
						&& indexer
								.GetElement(1)
								.GetSubElement(UrlTagName)
								.GetAttribute(UrlAttributeName)
								.equals("http://content.example/tmp/SlidePilot/NorbeRa.xpub")
						&& indexer.GetElement(numIndex - 1)
								.GetAttribute("id")
								.equals(LastMediaId))
					mResult = UNIT_TEST_SUCCESS;
			}
		}
		// The speakers file is indexed only when the media checks set UNIT_TEST_SUCCESS at this
		// point.
		if (mResult == UNIT_TEST_SUCCESS) {
			Log(Successfully_Indexer_TestLabel);
			// Resets to RUNNING so that the speakers phase must set UNIT_TEST_SUCCESS on its own.
			mResult = UNIT_TEST_RUNNING;
			if (EPUtility.copyAssetToFile(SpeakersXmlAssetPath,
					SpeakersXmlFileName)) {
				NorbeRaXmlIndexer indexer = new NorbeRaXmlIndexer(
						SpeakersXmlFileName,
						"Persons", "Person", "", this);
				if (indexer.Index()) {
					int numIndex = indexer.GetNumIndices();
					for (int i = 0; i < numIndex; i++) {
						if (!indexer.GetElement(i).GetTagName()
								.equals("Person")) {
							LogUtil.e(IndexUnitTestName, Indexernotmatch_Label);
						}
					}
					if (indexer.GetElement(0).GetAttribute("id")
							.equals(FirstSpeakerId)
							&& indexer.GetElement(1)
									.GetAttribute("id")
									.equals(SecondSpeakerId)
							&& indexer
									.GetElement(numIndex - 1)
									.GetAttribute("id")
									.equals(LastSpeakerId))
						mResult = UNIT_TEST_SUCCESS;
					// Looks the element up by its id string rather than by position. A null result
					// or another id fails the test.
					NorbeRaElement el = indexer
							.GetElement(FirstSpeakerId);
					// Runs even when the positional checks failed, so it can only turn a success
					// into a failure.
					if (el == null || !el.GetAttribute("id").equals(
								FirstSpeakerId))
						mResult = UNIT_TEST_FAILURE;
				}

			}
			// Returns UNIT_TEST_SUCCESS when both files pass and UNIT_TEST_FAILURE otherwise.
			if (mResult == UNIT_TEST_SUCCESS) {
				Log(Successfully_IndexTestLabel);
				handler.UnitTestFinished(true);
				return mResult;
			}
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			Log(Failure_IndexTestLabel);
			return mResult;
		} else {
			// Reached when the media copy, the indexing or any media check fails; the speakers
			// file is then never touched.
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			Log(Failure_Indexer_TestLabel);
			return mResult;
		}
	}

}
