/*
 * Runs an asynchronous download check. Run needs a network connection; it clears the library
 * directory, builds a DefaultDownloadLibrary, registers this object as its handler and queues one
 * image. The verdict comes later through the handler callbacks. Once the image's file exists, an
 * xpub library is added and this object registers on it too. Once the xpub URL reports back, every
 * item listed in it must exist on disk. Any DownloadLibraryUpdateFailed callback fails the whole
 * test, and the outcome is reported through handler.UnitTestFinished.
 */
package com.norbera.unittest;

import com.norbera.common.DefaultDownloadLibrary;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.DownloadLibraryXpub;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadLibraryUnitTest extends UnitTest implements
		DownloadLibraryItem.DownloadLibraryHandler {

	/**
	 * Set by Run and read by DownloadLibraryUpdate to look items up by URL, so callbacks rely on
	 * Run having been called first.
	 */
	private DownloadLibrary library = null;

	public DownloadLibraryUnitTest(UnitTestHandler handler) {
		super(handler);
		name = "DownloadLibrary Test";

	}

	/**
	 * Returns the first tag value as the id, or "end" when tagValue is null; a non-null empty list
	 * throws IndexOutOfBoundsException.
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
		if (!ConnectivityUtil.isOnline()) {
			Log("Requires Internet");
			mResult = UNIT_TEST_FAILURE;
			handler.UnitTestFinished(false);
			return mResult;
		}

		// Deletes downloads from earlier runs, so the later file-exists checks can only pass on
		// files fetched by this run.
		File file = new File(FilesUtil.getFile("", "library.lib/"));
		if (file.exists()) {
			EPUtility.recursiveDelete(file);
		}

		library = new DefaultDownloadLibrary("library.lib/", "");
		library.init();
		// Registers before AddItem so that the item's callbacks reach this object.
		library.Register(this);

		if (library
				.AddItem("http://downloads.example/doc/clients/Test/Test/images/splash.png"))
			Log("Added " + "splash.png");

		// Normally returns UNIT_TEST_RUNNING, since the verdict arrives later through the
		// callbacks.
		return mResult;
	}

	/**
	 * Dispatches on the URL: the splash image starts the xpub download, the xpub URL decides the
	 * test, and any other URL is only logged.
	 */
	public void DownloadLibraryUpdate(String url) {
		if (url.equals("http://downloads.example/doc/clients/Test/Test/images/splash.png")) {
			Log("Download XPUB");
			DownloadLibraryItem item = library.GetItem(url);
			if (item != null) {
				if (new File(item.GetFilePath()).exists()) {
					DownloadLibraryXpub xpub = library
							.AddXpubLibrary("http://content.example/clients/xpub/sample.xpub");
					if (xpub != null) {
						xpub.Register(this);

					}
				} else {
					Log("Failure");
					LogUtil.e("DownloadLibraryUnitTest",
							"DownloadLibraryUpdateFailed");
					mResult = UNIT_TEST_FAILURE;
					handler.UnitTestFinished(false);
				}
			}
		} else if (url
				.equals("http://content.example/clients/xpub/sample.xpub")) {
			DownloadLibraryItem item = library.GetItem(url);
			if (item != null) {
				// Assumes the item stored under the xpub URL is the DownloadLibraryXpub returned
				// by AddXpubLibrary.
				DownloadLibraryXpub xpub = (DownloadLibraryXpub) item;
				int num = xpub.GetNumItems();
				for (int i = 0; i < num; i++) {
					if (!new File(xpub.GetItem(i).GetFilePath()).exists()) {
						Log("Failure");
						LogUtil.e("DownloadLibraryUnitTest",
								"DownloadLibraryUpdateFailed");
						mResult = UNIT_TEST_FAILURE;
						handler.UnitTestFinished(false);
						return;
					}
				}
				Log("Success!");
				mResult = UNIT_TEST_SUCCESS;
				handler.UnitTestFinished(true);
			}
		} else {
			// Logs the last path segment, so ".../images/splash.png" would log "Success:
			// splash.png".
			String[] s = url.split("/");
			if (s.length > 0) {
				Log("Success: " + s[s.length - 1]);
			}
		}
	}

	public void DownloadLibraryUpdatePercent(String url, int perCent) {

	}

	public void DownloadLibraryAuthenticationError(String url) {

	}

	public void DownloadLibraryPermissionError(String url) {

	}

	public void DownloadLibraryFileNotFoundError(String url) {

	}

	/**
	 * The retry flag is ignored; any single failed URL, including an item inside the xpub, ends
	 * the test as a failure.
	 */
	public void DownloadLibraryUpdateFailed(String url, boolean retry) {
		String[] s = url.split("/");
		if (s.length > 0) {
			Log("Failure: " + s[s.length - 1]);
		}
		LogUtil.e("DownloadLibraryUnitTest", "DownloadLibraryUpdateFailed");
		mResult = UNIT_TEST_FAILURE;
		handler.UnitTestFinished(false);
		return;
	}

}
