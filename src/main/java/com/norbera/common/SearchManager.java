package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Manager.DataIndexMgrHandler;
import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs searches over a single table (SetTableName keeps exactly one) and reports results to every
 * registered SearchManagerHandler; search and autocomplete results reach the handlers on the main
 * looper.
 */
public class SearchManager implements DataIndexMgrHandler {
	private static final String TAG = "SearchManager";

	private ArrayList<String> tableList = new ArrayList<String>();
	protected String tableName;

	protected String searchTerm;
	protected String lastSearchTerm = "";
	protected String lastSuccessfulSearchTerm = "";
	
	protected String curWord = "";
	protected String acText = "";
	protected String esText = "";
	
	protected ArrayList<String> find = new ArrayList<String>(); // words to find
	protected ArrayList<String> required = new ArrayList<String>(); // words that may be required (ie.. word1 OR word2)
	protected ArrayList<String> exclude = new ArrayList<String>(); // words to exclude
	protected boolean bFoundQuotedString = false;

	protected boolean bUseSelectorSet = false; // if true, narrow the search to current selectorset
	protected boolean bUseWhereInList = false; // if true, use the given whereInList to restrict search
	protected ArrayList<String> whereInList = null;

	protected ArrayList<String> idList = new ArrayList<String>();
	protected ArrayList<String> lastSuccessfulSearchIdList = new ArrayList<String>();
	private ArrayList<Integer> maxList = new ArrayList<Integer>();
	private ArrayList<Boolean> priorityList = new ArrayList<Boolean>(); // if true, it gets higher priority search as opposed to list views
	private ArrayList<String> splitList = new ArrayList<String>();
	protected ArrayList<String> wordList = new ArrayList<String>();
	protected ArrayList<String> resultsList = new ArrayList<String>();
	protected String resultsQuery = "";

	protected ArrayList<SearchManagerHandler> searchHandlers = null;

	private static final int MAX_NUMBER_RESULTS = 10;

	/**
	 * The handler list is copied, so later changes to the caller's list have no effect.
	 * searchMsgHandler is built with the no-argument Handler constructor, so this must run on a
	 * thread that has a Looper.
	 */
	public SearchManager(ArrayList<SearchManagerHandler> searchHandlers) {
		this.searchHandlers = new ArrayList<SearchManagerHandler>();
		for (int i = 0; i < searchHandlers.size(); i++) {
			this.searchHandlers.add(searchHandlers.get(i));
		}
		// ResetSearchParameters calls set() on these lists, which needs an existing slot for every
		// table index. The one slot here covers the single table.
		priorityList.add(false);
		maxList.add(1000000);
	}

	public ArrayList<String> GetIdList() {
		return idList;
	}

	public String GetSearchQuery() {
		EPTable table = App.data().getTable(tableList.get(0));
		return (table != null) ? table.GetTableSearchQuery() : "";
	}

	public void SetTableName(String tableName) {
		this.tableName = tableName;
		tableList.clear();
		tableList.add(this.tableName);
	}

	/**
	 * whereInList is used only when it is non-null and non-empty. The search runs when message 0
	 * reaches searchMsgHandler, not inside this call.
	 */
	public void Search(final String term,
	                   final ArrayList<String> whereInList) {
		bUseWhereInList = (whereInList != null) && (whereInList.size() > 0);
		this.whereInList = whereInList;

		PrepSearch(term);
		
		ResetSearchParameters();
		searchMsgHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Returns false when there is nothing to complete: a bare "+" or "-" as the last token, any
	 * "-" exclusion, or empty text. Otherwise results arrive later through AutoCompleteResults.
	 */
	public boolean GetAutoComplete(final String text) {
		String searchTableName = "";
		if (tableList.size() > 0) {
			searchTableName = tableList.get(0);
		}
		if (searchTableName.length() == 0) {
			searchTableName = "agenda";
		}

		EPTable table = App.data().getTable(searchTableName);

		curWord = text;
		// remove any quotes prior to splitting query into tokens
		curWord = curWord.replaceAll("\"", "");
		// A limit of -1 keeps trailing empty tokens, so "keynote " splits to ["keynote", ""]. That
		// lets the code below tell that a space was just typed.
		String[] split = curWord.split(" ", -1);

		splitList.clear();
		splitList = new ArrayList<String>(Arrays.asList(split));

		if (splitList.size() > 0) {
			String curSplitWord = splitList.get(splitList.size() - 1);
			
			if (curSplitWord.equals("+") || curSplitWord.equals("-")) {
				return false;
			}
			
			ScanSearchTerm(curWord);

			// don't autocomplete any word after a '-'
			if (exclude.size() > 0) {
				return false;
			}

			boolean bUsePreviousQuery = false;
			if (table.WillRunDataIndexSearch(find, required, exclude)) {
				ArrayList<String> find2 = new ArrayList<String>();
				ArrayList<String> required2 = new ArrayList<String>();
				ArrayList<String> exclude2 = new ArrayList<String>();

				// scan previous method call
				ScanSearchTerm(lastSuccessfulSearchTerm, find2, required2, exclude2);

				// compare terms
				if (find.size() == find2.size()) {
					bUsePreviousQuery = true;
					for (int i = 0; i < (find.size() - 1); i++) {
						// all prior words must be identical
						if (!find.get(i).equals(find2.get(i))) {
							bUsePreviousQuery = false;
						}
					}

					// last term can "grow" term will be a substring of the last term from prior query
					if (find.get(find.size() - 1).indexOf(find2.get(find2
							.size() - 1)) == -1) {
						bUsePreviousQuery = false;
					}
				}
			}

			// reuse the ids of the last successful search when the query only extends it
			ArrayList<String> previousIdList = bUsePreviousQuery ? lastSuccessfulSearchIdList : null;

			// The phrase stays empty when the text ends with a space. "keynote spe" gives "spe";
			// "keynote " gives "" with two tokens and still proceeds.
			String phrase = "";
			if (curWord.length() > 0 && curWord.charAt(curWord.length() - 1) != ' ') {
				phrase = splitList.get(splitList.size() - 1);
			}

			if ((phrase.length() == 0) && (splitList.size() <= 1)) {
				return false;
			}

			App.data().getDataIndexMgr().AutoComplete(searchTableName, phrase, splitList, previousIdList,
					curWord, this);
		}

		return true;
	}
	
public void RunExactSearch(final String text,
						   final ArrayList<String> whereInList) {
	searchTerm = text;
	
	PrepSearch(searchTerm);
	
	App.data().getDataIndexMgr().ExactSearch(tableName, searchTerm, find, exclude, this);
}

	// Side effect:
	// idList gets updated with search results
	protected int SearchTable(int table_index, String searchTerm, boolean bPriority) { 
		EPTable table = App.data().getTable(tableList.get(table_index));
		DataIndexTable dataIndexTable = (DataIndexTable)App.data().getTable("dataindex");
		
		// temporarily remove "parent" selector so we can search whole database for text search
		// selector will be restored when we are finished.
		boolean restoreParent = false;
		String restoreParentValue = table.GetSelectorValue("parent");
		if (table.isSelectorSet("parent")) {
			table.clearSelector("parent");
			restoreParent = true;
		}
		
		String restoreDate = "";
		if (table.isSelectorSet("date")) {
			restoreDate = table.GetSelectorValue("date");
			table.clearSelector("date");
		}
		
		// This is read after parent and date are cleared, so those two selectors never count
		// toward narrowing.
		bUseSelectorSet = !table.getCurrentSelectorSet().Empty();
		
		ArrayList<String> matchingIdList = new ArrayList<String>();

		int idCount = 0;

		if (dataIndexTable.DataIndexExists(tableList.get(table_index)) && table.WillRunDataIndexSearch(find, required, exclude)) {
			ArrayList<String> toFind = new ArrayList<String>();
			for (int i=0; i < find.size(); i++) {
				toFind.add(find.get(i).toLowerCase());
			}
			
			ArrayList<String> toExclude = new ArrayList<String>();
			for (int i=0; i < exclude.size(); i++) {
				toExclude.add(exclude.get(i).toLowerCase());
			}
			
			// ExactSearch2 writes the where-in query into the single slot of this array.
			String[] tableWhereInQuery = new String[1];
			idCount = dataIndexTable.ExactSearch2(tableList.get(table_index), toFind, toExclude, tableWhereInQuery, true, !bFoundQuotedString);
			if (idCount > 0) {
				table.SetWhereInQuery(tableWhereInQuery[0]);
			}
		}

		// if we got results, clear the search terms now - the where-in query set above holds all necessary results
		if (idCount > 0) {
			find.clear();
			exclude.clear();
		}

		table.GetTableSearch(find, required, exclude, idList,
				whereInList, null, table.GetTableSearchFields(), 1000000, 0, false, bUseSelectorSet, 
				true);
		
		// restore parent selector if we hade one
		if (restoreParent) {
			table.AddSelector("parent", restoreParentValue);
		}
		
		// restore date selector if it was in place
		if (restoreDate.length() > 0) {
			table.AddSelector("date", restoreDate);
		}
		
		table.ClearWhereInQuery();
		
		return idList.size();
	}

	void RunSearchTableComplete(int table_index, int resultSize) {
		for (int i = 0; i < searchHandlers.size(); i++){
			searchHandlers.get(i).SearchComplete();
		}
	}

	void RunSearchTable(int table_index) {
		// The message code is the table index. priorityList must have an entry at that index.
		if ((table_index < tableList.size()) && (!searchTerm.isEmpty())) {
			int resultSize = 
			SearchTable(table_index, searchTerm, priorityList.get(table_index));
			
			RunSearchTableComplete(table_index, resultSize);		
		}
	}

	public Handler searchMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			RunSearchTable(message.what);
		}
	};

	void PrepSearch(final String searchTerm) {
		this.searchTerm = searchTerm;
		ScanSearchTerm(this.searchTerm);
	}
	
	public void Search() {
		ResetSearchParameters();
		searchMsgHandler.sendEmptyMessage(0);
	}

	void SearchIndex(int tableIndex) {
		// The message code carries the table index to handleMessage. The 10 ms delay defers the
		// search to a later pass of the looper.
		searchMsgHandler.sendEmptyMessageDelayed(tableIndex, 10);
	}
	
	protected void ResetSearchParameters() {
		LogUtil.i(TAG, "ResetSearchParameters");

		// With no table set, the loop never runs and idList keeps its old ids.
		for (int i = 0; i < tableList.size(); i++) {
			maxList.set(i, MAX_NUMBER_RESULTS);
			priorityList.set(i, true);
			idList.clear();
		}
	}

	protected void ScanSearchTerm(final String searchTerm) {
		ScanSearchTerm(searchTerm, find, required, exclude);
	}

	/**
	 * Null or empty input returns early and leaves the lists and bFoundQuotedString as they were.
	 * The required list is only cleared here and never filled.
	 */
	protected void ScanSearchTerm(final String searchTerm, ArrayList<String> find,
										ArrayList<String> required, ArrayList<String> exclude) {
		if ((searchTerm == null) || (searchTerm.length() == 0)) {
			return;
		}

		find.clear();
		exclude.clear();
		required.clear();
		bFoundQuotedString = false;

		String searchTm = searchTerm;

		// scan for and remove quoted items
		try {
			Pattern regex;
			Matcher matcher;

			regex = Pattern.compile("\"([^\"]*)\"");
			matcher = regex.matcher(searchTerm);
			// An empty pair of quotes adds an empty string to find.
			while (matcher.find()) {
				find.add(matcher.group(1));
				bFoundQuotedString = true;
			}	
		
		} catch (Exception e) {
		}

		// remove quoted items and excute condition search term
		for (int i = 0; i < find.size(); i++) {
			// The replace must run before set(), because it needs the raw quoted text that is
			// still in the list. Example: ai "deep learning" -robots gives find [deep learning,
			// ai] and exclude [robots].
			searchTm = searchTm.replace("\"" + find.get(i) + "\"", "");
			find.set(i, EPUtility.ConditionSearchTermForQuery(find.get(i)));
		}

		// now process remaining tokens
		String[] tokens = searchTm.split(" ");
		
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].startsWith("-")) {
				String toExclude = tokens[i].substring(1);
				// A lone "-" is dropped rather than excluding an empty word.
				if (toExclude.length() > 0) {
					// we are excluding these words, so enusre the user has input and go from there.
					exclude.add(EPUtility.ConditionSearchTermForQuery(toExclude));
				}
			} else {
				String toFind = tokens[i];
				if (toFind.length() > 0) {
					find.add(EPUtility.ConditionSearchTermForQuery(toFind));
				}

			}
		}
	}

	@Override
	public void AutoCompleteResults(ArrayList<String> results, String acText) {
		this.acText = acText;
		wordList.clear();
		wordList.ensureCapacity(results.size());

		// did you check if you have at least one word?
		if (splitList.size() >= 1) {

			// did you just add a space?
			if (curWord.charAt(curWord.length() - 1) == ' ') {
				// use text plus new result
				for (int i = 0; i < results.size(); i++) {
					String newResult = EPUtility.CreateSeparatedString(splitList,
							" ", false)
							+ " " + results.get(i);
					wordList.add(newResult);
				}
			} else {

				// The result replaces the partial last word: "ai spe" with result "speech" gives
				// "ai speech".
				if (splitList.size() > 1) {
					// we have > 1 term

					// put pharess into each search term
					List<String> curTextList = splitList.subList(0,
							splitList.size() - 1);
					ArrayList<String> list = new ArrayList<String>();
					list.addAll(curTextList);

					for (int i = 0; i < results.size(); i++) {
						String newResult = EPUtility.CreateSeparatedString(list,
								" ", false)
								+ " " + results.get(i);
						wordList.add(newResult);
					}

				} else {
					// just one term

					// just add the search terms
					for (int i = 0; i < results.size(); i++) {
						wordList.add(results.get(i));
					}
				}
			}

		} else {
			// no terms: just add the search terms
			for (int i = 0; i < results.size(); i++) {
				wordList.add(results.get(i));
			}
		}

		// This callback may arrive off the main thread, so the handlers are notified on the main
		// looper. They receive wordList itself, which is cleared and refilled by the next results.
		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				NotifyAutoComplete();
			}
		});
	}

	@Override
	public void ExactSearchResults(String resultsQuery, String acText) {
		this.esText = acText;
		this.resultsQuery = resultsQuery;

		Handler handler = new Handler(App.getAppContext().getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				NotifyExactSearch();
			}
		});
	}

	protected void NotifyAutoComplete() {
		for (int i = 0; i < searchHandlers.size(); i++){
			searchHandlers.get(i).AutoCompleteResults(wordList, acText);
		}
	}

	protected void NotifyExactSearch() {
		for (int i = 0; i < searchHandlers.size(); i++){
			searchHandlers.get(i).ExactSearchResults(resultsQuery, esText);
		}
	}
	
	public interface SearchManagerHandler {
		void SearchComplete();
		void AutoCompleteResults(ArrayList<String> results, String acText);
		void ExactSearchResults(String results, String text);
	}	
}
