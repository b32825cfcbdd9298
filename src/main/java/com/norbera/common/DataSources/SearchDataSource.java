/*
 * Runs a global text search over a fixed set of content tables and keeps, for each table, a capped
 * list of matching row IDs grouped for a SearchAdapter. The first setup fills parallel lists of
 * table names, group titles, result caps and per-table filter lists, all indexed by the same group
 * number as the inherited mIdListList. search() parses the term into find and exclude words, then
 * a Handler walks the tables one message at a time, with each table's completion scheduling the
 * next. After the last table it records the total, hides the progress indicator and refreshes the
 * list. Each table is searched through its data index when that applies, otherwise through the
 * table's own search, optionally restricted by a where-in list built from the active primary
 * filter.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import com.norbera.common.Adapter.SearchAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchDataSource extends EPFilterDataSource {
	/**
	 * Table names in group order; every other per-table list here and mIdListList use the same
	 * index, fixed by the order of the add calls in addTables.
	 */
	private ArrayList<String> mTableList;
	/**
	 * Section header per table, parallel to mTableList.
	 */
	private ArrayList<String> mTitleList;
	/**
	 * Per-table result cap; it starts at MAX_NUMBER_RESULTS and after each table search is set to
	 * the stored count, or to the count plus one when fewer than the cap were found.
	 */
	private ArrayList<Integer> mMaxList;
	/**
	 * Per-table list handed to the user profile lookup together with mWhereInList when a primary
	 * filter is active.
	 */
	private ArrayList<ArrayList<String>> mTsListList = new ArrayList<ArrayList<String>>();

	private SearchAdapter.SearchInterface mSearchInterface;

	/**
	 * True while search() is chaining through every table; when false, a completed table search
	 * ends the run on its own.
	 */
	private boolean bPerformingAllIndexSearch = false;
	
	private static final int MAX_NUMBER_RESULTS = 10;

	private String mInitWithSearch = "";
	private String mSearchTerm = "";
	private String mLastSearchTerm = "";

	private ArrayList<String> mFindList = new ArrayList<String>();
	private ArrayList<String> mRequiredList = new ArrayList<String>();
	private ArrayList<String> mExcludeList = new ArrayList<String>();
	private boolean bFoundQuotedString = false;		// limits data index search
	
	private SparseArray<Integer> mNumResultsArray = new SparseArray<Integer>();	// results per table index

	// ------------------------------------------------
	protected SearchDataSource(Context context, String sContentTypeName, SearchAdapter.SearchInterface si, EPFilterDataSourceInterface epFDI) {
		super(context, sContentTypeName, epFDI);
		
		mSearchInterface = si;
	}
	
	public static SearchDataSource create(Context context, String sContentTypeName, SearchAdapter.SearchInterface si, EPFilterDataSourceInterface epFDI) {
		// Callers use this factory, which runs the inherited init() on the new object before
		// returning it.
		SearchDataSource eSDS = new SearchDataSource(context, sContentTypeName, si, epFDI);
		eSDS.init();
		return eSDS;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes both where-in restrictions from each listed table on pause, so later queries on
		// those tables are not limited by this search's filters.
		for (int i = 0; i < mTableList.size(); i++) {
			EPTable epTable = App.data().getTable(mTableList.get(i));
			epTable.clearWhereIn();
			epTable.clearAdditionalWhereIn();
		}		
	}

	public String getTableName(int group)
	{
		String tableName = "";

		// Out-of-range groups or a missing list give an empty name, never null, so callers can
		// compare it directly.
		if (mTableList != null && mTableList.size() > group) {
			tableName =  mTableList.get(group);
		}

		return(tableName);
	}

	public TableData getTableData(int group, int position) {
		ArrayList<String> additionalFields = new ArrayList<String>();
		String tableName = getTableName(group);

		// Agenda rows also carry categoryid in the returned TableData.
		if (tableName.equals("agenda")) {
			additionalFields.add("categoryid");
		}

		return super.getTableData(group, position, additionalFields);
	}

	// ---------------------------------------------------------

	protected String getIdListQuery() {
		return null;
	}

	/**
	 * Filtering for this source only ensures the per-table lists exist; it uses no ID query and no
	 * secondary filters.
	 */
	protected void applyFilters() {
		addTables();
	}

	protected List<FilterItem> setupSecondaryFilters() {
		return null;
	}

	// ---------------------------------------------------------

	public int GetNumSections()
	{
		int nSections = 0;
		
		// Counts only groups whose ID list is non-empty; hits in speakers and media alone give 2.
		for (int nSection = 0; nSection < mIdListList.size(); nSection++)
		{
			if (mIdListList.get(nSection).size() > 0)
				nSections++;
		}
		
		return nSections;
	}

	// ---------------------------------------------------------

	private void addTables() {
		if (mTableList == null)
			mTableList = new ArrayList<String>();

		// Setup runs only while the table list is empty, so group indices stay stable across later
		// calls.
		if (mTableList.size() == 0) {
			DefinesLayout definesLayout = App.data().GetDefinesLayout();

			if (mTitleList == null)
				mTitleList = new ArrayList<String>();

			// The call order fixes group order: speakers 0, agenda 1, media 2, exhibitors 3,
			// mediaext 4.
			addSpeakers();
			addAgenda(definesLayout);
			addMedia();
			addExhibitors();
			addJournal();

		    // Each table gets one empty ID list and one filter list, so every index valid in
		    // mTableList is valid in these.
		    mIdListList = new ArrayList<List<String>>();
		    
			for (int i = 0; i < mTableList.size(); i++) 
				mIdListList.add(new ArrayList<String>());

			mTsListList = new ArrayList<ArrayList<String>>();
			
			for (int i=0; i<mTableList.size(); i++)
				mTsListList.add(new ArrayList<String>());

			if (mMaxList == null)
				mMaxList = new ArrayList<Integer>();

			// Each table starts capped at MAX_NUMBER_RESULTS.
			for (int i = 0; i < mTableList.size(); i++) 
				mMaxList.add(MAX_NUMBER_RESULTS);
		}
	}

	void addAgenda(DefinesLayout definesLayout) {
		mTableList.add("agenda");

		String layoutTitle = "";
		
		// Without a layout definition the title stays empty and the localized fallback below is
		// used.
		if (definesLayout != null) {
			layoutTitle = definesLayout.GetLayoutTitleFromActivityName("Agenda");
		}

		// use the localized title if no custom title is available
		if (layoutTitle.equals("") || layoutTitle.equals("Program")) {
			layoutTitle = EPLocal.getString(91);
		}

		mTitleList.add(layoutTitle);
	}
	
	private void addSpeakers() {
		mTableList.add("speakers");
		String title = App.data().defines().getActivityTitle("Speakers");
		mTitleList.add(title);
	}

	private void addExhibitors() {
		mTableList.add("exhibitors");
		String title = App.data().defines().getActivityTitle("Expo");
		mTitleList.add(title);
	}

	private void addMedia() {
		mTableList.add("media");
		String title = App.data().defines().getActivityTitle("Media");
		mTitleList.add(title);
	}
	
	private void addMembers() {
		mTableList.add("members");
		String title = App.data().defines().getActivityTitle("Members");
		mTitleList.add(title);
	}

	private void addJournal() {
		mTableList.add("mediaext");
		// Unlike the other tables, this title is fixed text rather than an activity title lookup.
		String title = "Articles";
		mTitleList.add(title);
	}

	public void setInitialSearch(String s)
	{
		mInitWithSearch = s;
	}
	
	// -------------------------------------------
	// search related methods
	// 

	public void setSearchTerm(String s)
	{
		mSearchTerm = s;
		
		// Clearing the per-table counts makes trackSearch total only the tables searched for this
		// term.
		mNumResultsArray.clear();
	}
	

	public String getSearchTerm()
	{
		return mSearchTerm;
	}
	
	// ---------------------------------------------------------------------
	
	public void buildIdList() {
		// clear the where-in rows -- reapply anytime ID list is set again
		clearWhereInList();

		// A blank or whitespace-only term leaves the ID lists cleared without running a search.
		if (!getSearchTerm().trim().equals(""))
		{
			search();
		}
	}
	
	// ---------------------------------------------------------------------

	public void search() {
		// a new term replaces any table-by-table chain still pending
		mSearchHandler.removeCallbacksAndMessages(null);
		// Resets every cap and empties each ID list before the new run, so IDs from an earlier
		// term never mix with new ones.
		resetSearchParameters();

		if (!mSearchTerm.trim().equals("")) {
			prepSearch(mSearchTerm);
			// Marks a full run so each table's completion schedules the next one.
			bPerformingAllIndexSearch = true;
			mSearchInterface.showActivityIndicator(mTitleList.get(0));
			// The message's what value is the table index, so the chain starts at table 0 right
			// away.
			mSearchHandler.sendEmptyMessage(0);
		} else {
			// search was cleared, empty all table id lists
			for (int i = 0; i < mIdListList.size(); i++) {
				mIdListList.get(i).clear();
			}

			mSearchInterface.updateList(true);
		}
	}

	// ---------------------------------------------------------------------

	public void resetSearchParameters() {
		// Refreshing the list here shows the emptied groups before any results arrive.
		for (int i = 0; i < mTableList.size(); i++) {
			mMaxList.set(i, MAX_NUMBER_RESULTS);
			mIdListList.get(i).clear();
		}

		mSearchInterface.updateList(true);
	}

	// ---------------------------------------------------------------------

	private void prepSearch(String term) {
		mSearchTerm = term;

		// The term is parsed again only when it differs from the last parsed one, so repeating a
		// search reuses the find and exclude lists.
		if (!mLastSearchTerm.equals(mSearchTerm)) {
			scanSearchTerm(mSearchTerm);
			mLastSearchTerm = mSearchTerm;
		}
	}

	// ---------------------------------------------------------------------

	private void scanSearchTerm(String s) {
		mFindList.clear();
		mExcludeList.clear();
		mRequiredList.clear();		// currently not being used

		bFoundQuotedString = false;
		
		// Example: "red car" -blue big yields the find list red car and big and the exclude list
		// blue, each conditioned by ConditionSearchTermForQuery.
		Pattern MY_PATTERN = Pattern.compile("\"([^\"]*)\"");
		Matcher m = MY_PATTERN.matcher(s);

		// first find any quoted strings and set them to be found
		while (m.find()) {
			mFindList.add(m.group(1));
			bFoundQuotedString = true;
		}

		String sSrcMod = s;
		
		// second remove all quoted strings from string and then search the remaining words
		for (int n = 0; n < mFindList.size(); n++)
		{
			// The replace needs the raw quoted text, so it has to run before the entry is
			// overwritten with its conditioned form.
			sSrcMod = sSrcMod.replace("\"" + mFindList.get(n) + "\"", "");
			mFindList.set(n, EPUtility.ConditionSearchTermForQuery(mFindList.get(n)));
		}

		// Splitting on single spaces yields empty words where quotes were removed or spaces
		// repeat; the length checks below drop them.
		String[] words = sSrcMod.split(" ");

		// third determine if any of the remaining words (non-quoted) should be excluded
		for (int i = 0; i < words.length; i++) {
			// A lone hyphen leaves an empty remainder and is ignored.
			if (words[i].startsWith("-")) {
				String tmp = words[i].substring(1);

				// valid exclude term
				if (tmp.length() > 0) {
					mExcludeList.add(EPUtility
							.ConditionSearchTermForQuery(tmp));
				}
			} else {
				// list of words to search for
				String tmp = words[i];

				if (tmp.length() > 0) {
					mFindList.add(EPUtility.ConditionSearchTermForQuery(tmp));
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------------
	
	public Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// The handler is bound to the looper of the thread that created this object, so every
			// table search runs on that thread.
			runSearchTable(m.what);
		}
	};

	// ------------------------------------------------------------------------------------------------
	
	private void runSearchTable(int tableIndex) {
		// Indices past the last table are ignored.
		if (tableIndex < mTableList.size())
		{
			int nNumberResults = searchTable(tableIndex, mSearchTerm, mIdListList.get(tableIndex));
			runSearchTableComplete(tableIndex, nNumberResults);
		}
	}

	// ------------------------------------------------------------------------------------------------
	
	private int searchTable(int tableIndex, String searchTerm, List<String> list)
	{
		EPTable ept = EPTableFactory.getTable(mTableList.get(tableIndex));
		DataIndexTable eDIT = (DataIndexTable) App.data().getTable("dataindex");
		
		// When true, both search paths below are restricted to mWhereInList, which this call fills
		// from the active primary filter.
		boolean bFilteredResult = retrieveWhereInListForFilterState(tableIndex);		// filter field selector set, set the filter string
		
		// The override selector set is used only when a single table is listed and its selector
		// set is non-empty.
		if (mTableList.size() == 1 && !ept.getCurrentSelectorSet().Empty())
			bUseOverrideSelectorSet = true;
		else
			bUseOverrideSelectorSet = false;
        
        // Subsession searching is requested for every table except agenda and media.
        boolean bSearchSubsessions = !mTableList.get(tableIndex).equals("agenda") && !mTableList.get(tableIndex).equals("media");

		// -----------------------------------------------------------------------------------------------

		boolean bDeleteParent = false;

		// With only the agenda searched, the parent selector is cleared so subsessions can match.
		// It is added back after the search.
		if (showSubsessions() && ept.GetSelectorValue("parent").equals("true")) {
			bDeleteParent = true;
			ept.clearSelector("parent");
        }

		// -----------------------------------------------------------------------------------------------

		ArrayList<String> nPartialResults = new ArrayList<String>();

		// -----------------------------------------------------------------------------------------------
		
		if (eDIT.DataIndexExists(mTableList.get(tableIndex)) && ept.WillRunDataIndexSearch(mFindList, mRequiredList, mExcludeList))
		{
			ArrayList<String> dataWords = new ArrayList<String>();		// lower all findList items for the data index
			for (int n = 0; n < mFindList.size(); n++)
				dataWords.add(mFindList.get(n).toLowerCase());

			ArrayList<String> dataExclude = new ArrayList<String>();	// lower all excludeList items for the data index
			for (int n = 0; n < mExcludeList.size(); n++)
				dataExclude.add(mExcludeList.get(n).toLowerCase());

			// Results go into nPartialResults; the last flag is off whenever the term contained a
			// quoted phrase.
			eDIT.ExactSearch(mTableList.get(tableIndex), dataWords, dataExclude, nPartialResults, (bFilteredResult ? mWhereInList : null), true, false, !bFoundQuotedString);		// return id list is nPartialResults
		}
		
		// The stored count lets a raised cap append only the next slice; with 10 stored, cap 20
		// and 25 hits, hits 10 to 19 are appended.
		int nPreviousNumResults = mIdListList.get(tableIndex).size();

		if (nPartialResults.size() > 0)
		{
			// Keeps at most mMaxList entries for this table. First pass example: 0 stored, max 10,
			// 25 index hits gives hits 0 to 9.
			if (nPartialResults.size() >= mMaxList.get(tableIndex)) {
				mIdListList.get(tableIndex).addAll(nPartialResults.subList(nPreviousNumResults, mMaxList.get(tableIndex)));
			} else {
				// With fewer hits than the cap, only hits past those already stored are appended;
				// 4 stored and 7 hits append 3.
				if (nPartialResults.size() > mIdListList.get(tableIndex).size())
					mIdListList.get(tableIndex).addAll(nPartialResults.subList(nPreviousNumResults, nPartialResults.size()));
			}
		}
		else
		{
			// With no data index hits, the table's own search gets the ID list directly and the
			// current cap as its limit.
			ept.GetTableSearch(mFindList, mRequiredList, mExcludeList, mIdListList.get(tableIndex), (bFilteredResult ? mWhereInList : null), null, ept.GetTableSearchFields(), mMaxList.get(tableIndex), 0, false, bUseOverrideSelectorSet, bSearchSubsessions);
		}

		// if current number of items reaches or exceeds the max list size, show the "more results" item, otherwise remove it
		if (mIdListList.get(tableIndex).size() < mMaxList.get(tableIndex)) {
			// Cap 10 with 4 stored sets the cap to 5; with 10 stored it stays 10.
			mMaxList.set(tableIndex, mIdListList.get(tableIndex).size() + 1);
		} else {
			mMaxList.set(tableIndex, mIdListList.get(tableIndex).size());
		}

		// Puts back the parent selector removed above, so later queries on this table are filtered
		// as before.
		if (bDeleteParent)
            ept.AddSelector("parent", "true");

        ept.ClearWhereInQuery();

		return mIdListList.get(tableIndex).size();
	}

	// ------------------------------------------------------------------------------------------------
	
	private void runSearchTableComplete(int tableIndex, int nNumberResults)
	{
		// Keyed by table index, so searching a table again replaces its earlier count instead of
		// adding a second one.
		mNumResultsArray.append(tableIndex, nNumberResults);
		
		if (bPerformingAllIndexSearch)
		{
			if (tableIndex+1 < mTableList.size())
			{
				mSearchInterface.showActivityIndicator(mTitleList.get(tableIndex+1));		// update activity indicator to the next group title
				// The next table is scheduled through the handler with a short delay rather than
				// searched by a direct call.
				searchIndex(tableIndex+1);
			}
			else
			{
				// The last table ends the full run: the total is recorded, and a toast appears
				// when no group has any result.
				bPerformingAllIndexSearch = false;
				trackSearch();
				mSearchInterface.hideActivityIndicator();
				mSearchInterface.updateList(true);
		
				int nNumSections = 0;
				
				// if there's no more groups/tables, check for results
				for (int nSection = 0; nSection < mIdListList.size(); nSection++)
				{
					if (mIdListList.get(nSection).size() > 0)
						nNumSections++;
				}
				
				if (nNumSections == 0)
				{
					Toast.makeText(mContext, EPLocal.getString(78), Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			// A table search scheduled through searchIndex outside a full run, such as one after
			// setMaxListItem raised its cap, ends after that single table and refreshes with
			// updateList(false).
			trackSearch();
			mSearchInterface.hideActivityIndicator();
			mSearchInterface.updateList(false);
		}
	}
	
	// ------------------------------------------------------------------------------------------------

	private void trackSearch() {
		UserProfile up = App.data().getUserProfile();
		int nTotalResults = 0;
		
		// Sums the stored count of each searched table (3, 0 and 7 give 10) and reports it under
		// the global search type.
		for (int i = 0; i < mNumResultsArray.size(); i++)
		{
			int n = mNumResultsArray.keyAt(i);      // get the table index
			nTotalResults += mNumResultsArray.get(n); 
		}
	
  		UserProfileHelper.trackSearch(up, "global", nTotalResults, mSearchTerm);	
	}

	// ------------------------------------------------------------------------------------------------

	public void searchIndex(int index) {
		// schedule the search of the given table
		mSearchHandler.sendEmptyMessageDelayed(index, 10);
	}

	/**
	 * True only when the agenda is the single listed table; searchTable then clears the agenda's
	 * parent selector for the search.
	 */
	protected boolean showSubsessions() {
		// there's only 1 table and it's the agenda (i.e. 1 table checked)
		if (mTableList.size() == 1 && mTableList.get(0).equals("agenda"))
			return true;

		return false;
	}

	// ---------------------------------------------

	public boolean retrieveWhereInListForFilterState(int nTableIndex)
	{
		setUseWhereInList(false);
		
		FilterItem filter = getActivePrimaryFilter();	

		if (filter != null)
		{
			// With a primary filter active, the profile fills mWhereInList and this table's
			// mTsListList entry from the filter's id for this table.
			UserProfile userProfile = App.data().getUserProfile();
			String tableName = getTableName(nTableIndex);
			String profileType = filter.mId;
			ArrayList<String> tsList = mTsListList.get(nTableIndex);
			userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, profileType, mWhereInList, tsList);
			
			// something was applied in filtering
			bUseWhereIn = true;
		}
		
		// Returns the bUseWhereIn flag, which this method sets true whenever a primary filter is
		// active.
		return bUseWhereIn;
	}
	
	public int getIdListSize() {
		return mIdListList.size();
	}

	public List<String> getIdListItem(int group) {
		// Returns the stored list itself, so changes made by callers change the search results.
		return mIdListList.get(group);
	}

	public String getGroupTitle(int group) {
		return mTitleList.get(group);
	}

	public int getMaxListItem(int group) {
		return mMaxList.get(group);
	}

	public void setMaxListItem(int group, int i) {
		// Raising a group's cap and then calling searchIndex for it appends further results for
		// that table.
		mMaxList.set(group, i);
	}
	// ---------------------------------------------------------------------

}
