/*
 * Turns a downloaded issue XML file into new media records in two stages. A background AsyncTask
 * parses and validates the file and collects each item that is not yet in the "mediaext" table.
 * Each item's category, tag and author lists go into parallel lists that share the same index.
 * When parsing ends, a Handler inserts one collected item per message, about 10 ms apart. Once the
 * index passes the end of the list, the handler reports the number of fully inserted items to the
 * caller's IssueXmlDataHandler. The two counters live on the outer object and are advanced only by
 * that Handler.
 */
package com.norbera.common.Journal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.IssueXml;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class IssueXmlData {
    private final static String TAG = "IssueXmlData";
    String path = "";
    IssueXmlData.IssueXmlDataHandler handler = null;
    IssueXml issueXml = null;
    IssueXmlAsyncTask issueXmlAsyncTask = null;
    /**
     * curProcessedMediaIdx is the next index in the collected lists to insert; numInsertedMediaIdx
     * counts items whose row and all three metadata lists were added.
     */
    int curProcessedMediaIdx = 0, numInsertedMediaIdx = 0;
    public void Request () {

    }
    public interface IssueXmlDataHandler {
        void IssueXmlDataFinishedProcessing(int i);

        void IssueXmlDataFailed();

        void IssueXmlDataAuthRequired();

        void IssueXmlDataUpdate();
    }
    public IssueXmlData (IssueXmlDataHandler _handler)
    {
        handler = _handler;
    }
    /**
     * Creates the IssueXml once, using whatever path holds at first call; later calls return the
     * same object.
     */
    public IssueXml GetIssueXml () {
        if (issueXml == null) {
            issueXml = new IssueXml(path);
        }
        return issueXml;
    }

    /**
     * Returns at once with true; the outcome reaches the handler later through
     * IssueXmlDataFinishedProcessing.
     */
    boolean ProcessXmlData (DownloadLibraryItem item) {
        issueXmlAsyncTask = new IssueXmlAsyncTask(item);
        issueXmlAsyncTask.execute();
        return true;
    }

    /**
     * Despite the name, this only fills the four caller-supplied lists, which stay index-aligned.
     * Each check in turn must pass: item present, XML parse, XSD validation, file open and media
     * table lookup. A failure at any step logs an error and leaves the lists empty. Returns true
     * when at least one new item was collected.
     */
    boolean LoadXmlIntoDatabase (DownloadLibraryItem item, ArrayList<MediaData> mediaList, ArrayList<ArrayList<String>> categoryListList, ArrayList<ArrayList<String>> tagListList, ArrayList<ArrayList<String>> authorListList) {
        // Number of new media items collected
        int k = 0;
        if (item != null) {
            path = item.GetFilePath();
            LogUtil.i(TAG, "Found issue.xml at:" + path);
            if (item.ParseXml(path)) {
                if (XsdValidation.ValidateIssue(path)) {
                    issueXml = GetIssueXml();
                    if (issueXml.OpenFile(item.GetFilePath())) {
                        MediaData mediaData = null;
                        //
                        // Insert this issues media
                        //
                        MediaTable mediaTable = (MediaTable) App.data().getTable("mediaext");
                        if (mediaTable != null) {
                            // Outer index i walks the top-level elements, which give the category,
                            // and j walks each one's "item" sub-elements.
                            for (int i = 0; i < issueXml.GetNumItems(); i++) {
                                for (int j = 0; j < issueXml.getNumSubItems(i); j++) {
                                    String _categoryName, expDate = "", mediaId = "", size = "", mediaName = "", type = "";
                                    String summary = "", url = "";
                                    mediaData = null;
                                    // Category
                                    _categoryName = (issueXml.getElem(i) != null ? issueXml.getElem(i).getAttribute("name") : "");
                                    ArrayList<String> categoryList = new ArrayList<>();
                                    categoryList.add(_categoryName);

                                    NorbeRaElement itemElem = issueXml.GetSubElement("item", i, j);
                                    if (itemElem != null) {

                                        expDate = (itemElem.GetAttribute("auth_expires") != null ? itemElem.GetAttribute("auth_expires") : "");
                                        mediaName = (itemElem.GetAttribute("title") != null ? itemElem.GetAttribute("title") : "");
                                        type = (itemElem.GetAttribute("type") != null ? itemElem.GetAttribute("type") : "");
                                        mediaId = (itemElem.GetAttribute("src") != null ? itemElem.GetAttribute("src") : "");

                                        url = item.GetURL();

                                        // Stores the running count of new items collected so far
                                        // as the size field, so the first new item gets "0" and
                                        // the second "1".
                                        size = Integer.toString(k);

                                        // Single quotes are doubled, SQL-literal style, so O'Brien
                                        // becomes O''Brien; authors, tags and summary get the same
                                        // treatment.
                                        mediaName = mediaName.replace("'", "''");

                                        // Tag List
                                        ArrayList<String> tagList = new ArrayList<>();
                                        // Author List
                                        ArrayList<String> authorList = new ArrayList<>();
                                        // NorbeRaElement list
                                        ArrayList<NorbeRaElement> tmpList = new ArrayList<>();

                                        // Parse the authors
                                        String authorName = "";
                                        itemElem.GetSubElementsNonRecursive("author", tmpList);
                                        for (int h = 0; h < tmpList.size(); h++) {
                                            authorName = tmpList.get(h).GetAttribute("name");
                                            authorName = authorName.replace("'", "''");
                                            authorList.add(authorName);
                                        }

                                        // Parse the Tags
                                        tmpList.clear();
                                        String tagName = "";
                                        itemElem.GetSubElementsNonRecursive("tag", tmpList);
                                        for (int h = 0; h < tmpList.size(); h++) {
                                            tagName = tmpList.get(h).GetAttribute("name");
                                            tagName = tagName.replace("'", "''");
                                            tagList.add(tagName);
                                        }


                                        tmpList.clear();
                                        itemElem.GetSubElementsNonRecursive("summary", tmpList);
                                        // With several summary elements, each overwrites the last,
                                        // so the final one's text is kept.
                                        for (int h = 0; h < tmpList.size(); h++) {
                                            summary = tmpList.get(h).GetText();
                                            summary = summary.replace("'", "''");
                                        }

                                        // The record id is a SHA-1-based hash of the item's src,
                                        // so the same src always maps to the same id.
                                        String sha1Id = EPUtility.SHA1_20(mediaId);

                                        mediaData = new MediaData();

                                        // Check if it exists
                                        if (!mediaTable.GetItemFromId(sha1Id, mediaData)) {
                                            mediaData.Init(sha1Id, mediaName, "", expDate, summary, type, mediaId, "", url, "", size);
                                            mediaList.add(mediaData);
                                            categoryListList.add(categoryList);
                                            tagListList.add(tagList);
                                            authorListList.add(authorList);
                                            k++;
                                        }

                                    } else {
                                        LogUtil.e(TAG, "Unable to get item elem from IssueXml");
                                    }
                                }

                            }
                        } else {
                            LogUtil.e(TAG, "Unable to fetch media table");
                        }
                    } else {
                        LogUtil.e(TAG, "Unable to parse issue " + item.GetFilePath() + " error line:");
                    }
                } else {
                    LogUtil.e(TAG, "Validation failed");
                }
            } else {
                LogUtil.e(TAG, "Xml Validation failed");
            }
        } else {
            LogUtil.e(TAG, "issue.xml does not exist at expected location " + path);
        }
        return k > 0;
    }
    private class IssueXmlAsyncTask extends AsyncTask<Void, Void, Void> {
        protected DownloadLibraryItem item;
        protected ArrayList<MediaData> mediaList = new ArrayList<>();
        protected ArrayList<ArrayList<String>> categoryListList = new ArrayList<>();
        protected ArrayList<ArrayList<String>> tagListList = new ArrayList<>();
        protected ArrayList<ArrayList<String>> authorListList = new ArrayList<>();
        public IssueXmlAsyncTask (DownloadLibraryItem _item)
        {
            item =_item;
        }
        @Override
        protected Void doInBackground(Void... params) {
            LoadXmlIntoDatabase(item, mediaList, categoryListList, tagListList, authorListList);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // Starts insertion with a message 100 ms later. If nothing was collected, that first
            // message finds the list empty and reports completion straight away.
            Message msg = new Message();
            msg.what = 10;
            insertXmlDataHandler.sendMessageDelayed(msg, 100);
        }
        /**
         * Adds the media row first, and adds metadata only if that succeeds. An empty category,
         * tag or author list counts as a failure, without calling its Add. A failed metadata step
         * does not stop the others. The result is true only when the row and all three metadata
         * adds succeed.
         */
        private boolean InsertTableEntry(MediaTable mt, String confId, final MediaData m, ArrayList<String> _categoryList, ArrayList<String> _tagList, ArrayList<String> _authorList) {
            boolean retVal = true;
            if (mt.AddItem(confId, m)) {
                if (_categoryList.size() <= 0 || !mt.AddMetadata1(confId, m.GetId(), _categoryList)) {
                    retVal = false;
                }
                if (_tagList.size() <= 0 || !mt.AddMetadata2(confId, m.GetId(), _tagList)) {
                    retVal = false;
                }
                if (_authorList.size() <= 0 || !mt.AddMetadata3(confId, m.GetId(), _authorList)) {
                    retVal = false;
                }
            } else {
                LogUtil.e(TAG, "Unable to add item " + m.GetId() + " " + m.GetName());
                retVal = false;
            }
            return retVal;
        }
        /**
         * Handler created with the no-argument constructor, so its messages run on the looper of
         * the thread that built this task.
         */
        private Handler insertXmlDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The conference id and media table are fetched again on every message rather than
                // held across inserts.
                boolean completed = true;
                // Check if we need to add media.
                String confid = App.data().getCurrentConfid();
                MediaTable mediaTable = (MediaTable) App.data().getTable("mediaext");
                // Each message inserts one item, counted only if fully successful, then schedules
                // the next. With 3 items, messages 1–3 insert and message 4 finds index 3 equal to
                // the size and reports the count.
                if (curProcessedMediaIdx < mediaList.size()) {
                    if (InsertTableEntry(mediaTable, confid, mediaList.get(curProcessedMediaIdx), categoryListList.get(curProcessedMediaIdx), tagListList.get(curProcessedMediaIdx), authorListList.get(curProcessedMediaIdx))) {
                        numInsertedMediaIdx++;
                    }
                    curProcessedMediaIdx++;
                    // Schedule the next insert
                    Message msg2 = new Message();
                    msg2.what = 10;
                    insertXmlDataHandler.sendMessageDelayed(msg2, 10);
                    completed = false;
                }
                if (completed) {
                    handler.IssueXmlDataFinishedProcessing(numInsertedMediaIdx);
                }
            }
        };
    }
}
