package com.norbera.common;

import android.os.Bundle;
import android.view.View;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * What QRActivity recorded: scanned contacts ("contact","scanned"/"mecard") and scanned codes
 * (<type>,"scanned"). The header's scan button opens the scanner; a contact row opens the contact,
 * a code row launches its URN or web address again. Extra "contact" lists contacts only.
 */
public class QRHistoryActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler {
	private boolean bContact = false;
	private final ArrayList<String> contactIds = new ArrayList<String>();
	private final ArrayList<MECard> contacts = new ArrayList<MECard>();
	private final ArrayList<String> codes = new ArrayList<String>();
	private final ArrayList<String> codeTitles = new ArrayList<String>();
	private DefinesExpListView expListView = null;
	private ExpListAdapter expListViewAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		bContact = getIntent().getBooleanExtra("contact", false);
		return true;
	}

	private void Load() {
		UserProfile up = App.data().getUserProfile();
		contactIds.clear();
		contacts.clear();
		codes.clear();
		codeTitles.clear();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> ts = new ArrayList<String>();
		up.GetDistinctFieldArrayFromTypeOrderedByTs("contact", "scanned", ids, ts);
		for (String id : ids) {
			UserProfileItem item = up.GetItem("contact", "mecard", id);
			if (item == null)
				item = up.GetItem("contact", "scanned", id);
			MECard card = new MECard();
			if (item != null && card.Decode(item.GetVal())) {
				contactIds.add(id);
				contacts.add(card);
			}
		}
		if (bContact)
			return;
		ArrayList<UserProfileItem> scanned = new ArrayList<UserProfileItem>();
		up.GetItemsOfType("scanned", scanned);
		for (UserProfileItem item : scanned) {
			String[] title = new String[1];
			if (item.GetVal().equals("") || new MECard().Decode(item.GetVal()))
				continue;
			codes.add(item.GetVal());
			codeTitles.add(EPUtility.IsURN(item.GetVal()) && EPUtility.GeTitleFromURN(item.GetVal(), title)
					&& title[0] != null && !title[0].equals("") ? title[0] : item.GetVal());
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView root) {
		expListView = new DefinesExpListView();
		expListView.SetHandler(this);
		DefinesView view = HeaderOver(EPLocal.getString(258), expListView);
		mDefinesTitleButtonHeaderView.SetButtonImg("receive", "menuab_scan_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		return view;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Load();
		GetExpListViewAdapter().notifyDataSetChanged();
		expListView.ExpandAll();
	}

	@Override
	public void onClick(View v) {
		if ("receive".equals(v.getTag()))
			NorbeRaLaunchFactory.LaunchQRReceiveActivity(this, bContact);
		else
			super.onClick(v);
	}

	@Override
	public ExpListAdapter GetExpListViewAdapter() {
		if (expListViewAdapter == null)
			expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int group, boolean isExpanded) {
		if (convertView == null)
			convertView = NorbeRaViewFactory.CreateGroupView(this);
		return NorbeRaViewFactory.FillGroupView(this, convertView, group == 0 ? "Contacts" : "Scanned");
	}

	@Override
	public View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild) {
		if (group == 0) {
			MECard card = contacts.get(child);
			return ExpListAdapter.RowView(this, convertView, card.GetFirstName() + " " + card.GetLastName(), card.Get("ORG"));
		}
		return ExpListAdapter.RowView(this, convertView, codeTitles.get(child), codes.get(child));
	}

	@Override
	public void DefinesExpListViewOnItemClick(View view, int group, int child) {
		if (group == 0)
			NorbeRaLaunchFactory.LaunchContactActivity(this, contactIds.get(child));
		else if (EPUtility.IsURN(codes.get(child)))
			NorbeRaLaunchFactory.LaunchURN(this, codes.get(child));
		else
			NorbeRaLaunchFactory.LaunchWebActivity(this, codes.get(child));
	}

	@Override
	public void DefinesExpListViewOnItemLongClick(View view, int group, int child) {
	}

	@Override
	public int NumDefinesExpListViewGroupItems() {
		return bContact ? 1 : 2;
	}

	@Override
	public int NumDefinesExpListViewItems(int group) {
		return group == 0 ? contactIds.size() : codes.size();
	}
}
