/*
 * Adapts an EPDataSource to an ExpandableListView, building one row view per child and an empty
 * FrameLayout for every group header. Each child's view type comes from EPItemViews using its
 * group's table name and row id, and getChildView switches on that type to pick a view holder or
 * build a detail view. When the data source is a detail type, the constructor also records the
 * table and id, resolves a description template define, and creates the web view handler and data
 * manager used by the description and hash code callbacks. A child click opens that record's
 * detail activity, and a long press toggles a user profile field and redraws. The adapter also
 * acts as the callback handler for the views it builds, and most of those callbacks either call
 * notifyDataSetChanged or do nothing.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.BaseDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.LaunchInterface;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.MessageInfo;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.EPListItemHandler;
import com.norbera.common.View.ExhibitorItemView;
import com.norbera.common.View.MediaAdItemView;
import com.norbera.common.View.MediaCacheHtmlItemView;
import com.norbera.common.View.MediaExtHtmlItemView;
import com.norbera.common.View.MediaHtmlItemView;
import com.norbera.common.View.MediaIntHtmlItemView;
import com.norbera.common.View.MediaPdfItemView;
import com.norbera.common.View.MediaXpubItemView;
import com.norbera.common.View.MediaYoutubeItemView;
import com.norbera.common.View.SearchMoreItemView;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;
import com.norbera.common.View.UserItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The adapter passes itself as the handler to the attendee, media, handout, time/location,
 * description and ad objects it creates, so their callbacks arrive at the methods at the end of
 * this class.
 */
public class EPExpListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,
        AdapterView.OnItemLongClickListener, EPListItemHandler, DefinesHandoutView.DefinesHandoutViewHandler,
        DefinesImageView.DefinesImageViewHandler, DefinesTimeLocCellView.DefinesTimeLocCellViewHandler,
        AdData.AdDataHandler, ActivityIndicatorInterface,
        ToastHandler, BaseEPWebView2Interface, LaunchInterface {

    /**
     * Log tag used by onListItemImageUpdate.
     */
    private static final String TAG = "EPExpListAdapter";
    /**
     * Assigned only in the constructor for detail data sources and otherwise left null;
     * HashCodeReplace delegates to it.
     */
    protected BaseDataMgr dataMgr;
    /**
     * Both fields hold the same Activity passed to the constructor; mContext is used for inflating
     * views and mActivity for launching and finishing.
     */
    protected Activity mActivity;
    protected Context mContext;
    protected EPDataSource mDataSource;
    /**
     * Overwritten each time a SESSION_DETAIL_HANDOUT row is built, so it reflects the most
     * recently built handout row.
     */
    protected boolean foundMapLocation = false;
    protected BaseEPWebView2Handler baseEPWebView2Handler;
    /**
     * Empty unless the data source is a detail type; passed as is to DefinesDescriptionView, so
     * list-style adapters hand it empty strings.
     */
    protected String mTid = "";
    protected String mTable = "";
    public void onContentLoadFinished(WebView webView, String url) {
    }

    /**
     * The cast to EPDetailDataSource is done only when bDetailType is set, so other data sources
     * leave the detail fields at their defaults.
     */
    public EPExpListAdapter(Activity ourActivity, EPDataSource dataSource) {
        mActivity = ourActivity;
        mContext = ourActivity;
        mDataSource = dataSource;
        if (mDataSource.bDetailType) {
            EPDetailDataSource detailDataSource = (EPDetailDataSource)mDataSource;
            mTid = detailDataSource.getDetailId();
            mTable = detailDataSource.getDetailTable();
            // e.g. table "sessions" -> define "EP_SESSION_DESCRIPTION_TEMPLATE"
            String descTemplate = "EP_" + ((mTable.endsWith("s")) ? mTable.substring(0, mTable.length() - 1).toUpperCase(Locale.US) : mTable.toUpperCase(Locale.US));
            // A table name not ending in "s", such as "agenda", is only uppercased, giving
            // EP_AGENDA_DESCRIPTION_TEMPLATE; Locale.US keeps the uppercasing independent of the
            // device locale, for example the Turkish dotted i.
            descTemplate +=  "_DESCRIPTION_TEMPLATE";
            // The key is replaced by the define's value, so the handler receives the template text
            // rather than its name.
            descTemplate = App.getManifest().getDefinesXml().getDefine(descTemplate);
            // The handler reports back through this adapter's BaseEPWebView2Interface methods,
            // such as HashCodeReplace, Launch and Redraw.
            baseEPWebView2Handler = new BaseEPWebView2Handler(mTable, mTid, descTemplate, this);
            dataMgr = DataMgrFactory.getMgr(mTable, mTid);
        }
    }


    public EPDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Row data is read through mDataSource.getTableData rather than this method, which returns
     * null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * The child id is its position inside its group, so children at the same position in different
     * groups get the same id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return mDataSource.getChildrenCount(groupPosition);
    }

    /**
     * The ordinal stays below getChildTypeCount because both come from the same enum, and the list
     * only hands a recycled convertView back to rows of the same type.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        EPItemViews.TYPE viewEnum = getChildEnum(groupPosition, childPosition);
        return viewEnum.ordinal();
    }

    /**
     * One view type per enum constant, so adding a constant to EPItemViews.TYPE raises the count
     * without changes here.
     */
    @Override
    public int getChildTypeCount() {
        return EPItemViews.TYPE.values().length;
    }

    /**
     * Sums the child counts of every group; for groups with 3 and 2 children it returns 5, and 0
     * when there are no groups.
     */
    public int totalChildrenAllGroups() {
        int totalChilden = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            totalChilden += getChildrenCount(i);
        }
        return totalChilden;
    }

    /**
     * The type depends only on the group's table name and the row id; the third argument is always
     * passed as null here.
     */
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
        EPItemViews.TYPE viewEnum = EPItemViews.getViewEnum(mDataSource.getTableName(groupPosition),
                mDataSource.getId(groupPosition, childPosition), null);
        return viewEnum;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mDataSource.getGroupCount();
    }

    /**
     * Reports stable ids; the ids returned are the group and child positions given above.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * All group headers share one view type, which matches the single blank FrameLayout that
     * getGroupView returns.
     */
    @Override
    public int getGroupType(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    /**
     * Looks up the clicked row's record and opens its detail screen for the group's table;
     * returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        TableData data = mDataSource.getTableData(groupPosition, childPosition);
        Bundle bundle = null;
        // The bundle carrying "urn" is built only when the data source has a non-empty urn;
        // otherwise null is passed to the launcher.
        if (mDataSource != null && mDataSource.getUrn() != null && !mDataSource.getUrn().isEmpty()) {
            bundle = new Bundle();
            bundle.putString("urn", mDataSource.getUrn());
        }

        NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, mDataSource.getTableName(groupPosition), data.GetId(), bundle);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // The list position counts group headers and expanded children in one flat sequence, so it
        // is converted to a packed position and split into group and child indices.
        long packedPos = ((ExpandableListView)parent).getExpandableListPosition(position);
        int childPos = ExpandableListView.getPackedPositionChild(packedPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
        String table = mDataSource.getTableName(groupPos);
        String id_str = mDataSource.getTableData(groupPos, childPos).GetId();
        boolean doIt = true;

        // Long presses toggle "like" on every table except agenda, which toggles "schedule"
        // instead.
        String primaryField = "like";
        if (table.equals("agenda")) {
            primaryField = "schedule";
            // Returning true consumes the press without toggling anything while the schedule
            // button is hidden.
            if (App.data().getDefine("EP_HIDE_SCHEDULE_BUTTON").equals("true")) return true;

            // The profile is checked before togglePrimaryField runs, so an already scheduled
            // session loses its alarm and an unscheduled one gains one, matching the state after
            // the toggle.
            if (App.data().getUserProfile().ItemExists(table, primaryField, id_str))
                EPUtility.RemoveAgendaAlarm(id_str);
            else
                EPUtility.AddAgendaAlarm(id_str);
        } else if (App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) {
            // On non-agenda tables the press is consumed with no change when likes and handouts
            // are hidden.
            return true;
        }

        // xpub and pdf media are not toggled by a long press
        if (table.equals("media")) {
            // The media record is looked up to read its type; if the lookup fails, doIt stays true
            // and the like is toggled.
            MediaTable pTable = (MediaTable) App.data().getTable(table);
            MediaData mediaData = new MediaData();
            if (pTable.GetTableData(id_str, mediaData)) {
                String mediatype = mediaData.GetType();
                if (mediatype.equals("xpub") || mediatype.equals("pdf"))
                    doIt = false;
            }
        }

        if (doIt) {
            UserProfileHelper.togglePrimaryField(mActivity, table, primaryField, id_str);
        }

        // Runs whether or not a toggle happened, so rows rebuild from the current profile state.
        notifyDataSetChanged();
        return true;
    }

    /**
     * Every header is a new empty FrameLayout, and convertView is not reused here.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return new FrameLayout(mContext);
    }

    /**
     * Cases that use a ViewHolder pass convertView so a recycled row of the same type can be
     * reused, while the banner, alert and detail cases build a new view on every call.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EPItemViews.TYPE viewEnum = getChildEnum(groupPosition, childPosition);
        String table = mDataSource.getTableName(groupPosition);
        // Each case casts this record to the data class that its view type implies, so
        // getChildEnum and the data source must agree on the row's table.
        TableData data = mDataSource.getTableData(groupPosition, childPosition);
        View view;
        switch (viewEnum) {
            case SPEAKER:
                view = SpeakerItemView.ViewHolder.createView(mContext, convertView, true);
                ((SpeakerItemView.ViewHolder) view.getTag()).fill(mContext, table, (SpeakerData) data);
                break;
            case ATTENDEE:
                // Attendee rows are filled from SpeakerData, and the view gets this adapter as its
                // list item handler.
                view = AttendeeItemView.ViewHolder.CreateView(mContext, convertView);
                ((AttendeeItemView) view).setHandler(this);
                ((AttendeeItemView.ViewHolder) view.getTag()).fill(mContext, table, (SpeakerData) data);
                break;
            case NETWORK:
                view = UserItemView.getView(mContext, (UserData) data);
                break;
            case EXHIBITOR:
                view = ExhibitorItemView.ViewHolder.CreateView(mContext, convertView);
                ((ExhibitorItemView.ViewHolder) view.getTag()).fill((ExhibitorData) data);
                break;
            case SESSION:
            case SESSION_PARENT:
                view = SessionItemView.getView(mContext, convertView, parent, (AgendaData) data, false, null);
                // alternate row shading
                if (childPosition % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    // childPosition restarts at 0 in each group, so the first row of every group
                    // is white and the odd rows are shaded.
                    view.setBackgroundColor(Color.parseColor("#FAFAFA"));
                }
                break;
            case MEDIAEXT:
                view = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);
                ((MediaExtHtmlItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            case MEDIA_AD:
                view = MediaAdItemView.ViewHolder.CreateView(mContext, this, convertView);
                ((MediaAdItemView.ViewHolder) view.getTag()).fill(mContext, (MediaData) data);
                break;
            case MEDIA_YOUTUBE:
                view = MediaYoutubeItemView.ViewHolder.CreateView(mContext, this, convertView);
                ((MediaYoutubeItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            // The media alert cell is built with the current like and note flags read from the
            // user profile for this media id.
            case MEDIA_ALERT: {
                boolean hasNote = App.data().getUserProfile().ItemExists("media", "note", data.GetId());
                boolean isLiked = App.data().getUserProfile().ItemExists("media", "like", data.GetId());
                view = NorbeRaViewFactory.CreateMediaCell(mActivity, (MediaData) data, false, isLiked, hasNote, this);
                break;
            }
            case MEDIA_XPUB:
                view = MediaXpubItemView.ViewHolder.CreateView(mContext, this, convertView);
                ((MediaXpubItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            case MEDIA_PDF:
                view = MediaPdfItemView.ViewHolder.CreateView(mContext, convertView);
                ((MediaPdfItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            case MEDIA_HTML:
                view = MediaHtmlItemView.ViewHolder.CreateView(mContext, convertView);
                ((MediaHtmlItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            case MEDIA_CACHE_HTML:
                view = MediaCacheHtmlItemView.ViewHolder.CreateView(mContext, convertView);
                ((MediaCacheHtmlItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            case MEDIA_EXT_HTML:
            // SSO HTML rows use the same holder as external HTML rows.
            case MEDIA_SSO_HTML:
                view = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);
                ((MediaExtHtmlItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            case MEDIA_INT_HTML:
                view = MediaIntHtmlItemView.ViewHolder.CreateView(mContext, convertView);
                ((MediaIntHtmlItemView.ViewHolder) view.getTag()).fill(mContext, table, (MediaData) data);
                break;
            // This row uses the holder's own content and is not filled from any record.
            case SEARCH_MORE:
                view = SearchMoreItemView.ViewHolder.CreateView(mContext, convertView);
                break;
            case SESSION_BANNER_SUBSESSION: {
                // The banner uses the EP_SUBSESSION_TITLE define when captions are enabled, and
                // the literal "Subsession" otherwise.
                String bannerTitle = App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true")
                        ? App.data().defines().EP_SUBSESSION_TITLE : "Subsession";
                view = new TrackBannerItemView(mContext, bannerTitle, "#444444", "#FFFFFF", true);
                break;
            }
            case SESSION_BANNER_TRACK: {
                // A session with an empty or null category gets a blank FrameLayout instead of a
                // banner; without a categories manifest the banner falls back to grey.
                String category = ((AgendaData) data).GetCategory();
                if (category != null && !category.equals("")) {
                    CategoriesXml categoriesXml = App.getManifest().getCategoriesXml();
                    String categoryColor = categoriesXml != null ? categoriesXml.GetCategoryColor(category) : "#888888";
                    view = new TrackBannerItemView(mContext, category, categoryColor, "#B3FFFFFF", false);
                } else {
                    view = new FrameLayout(mContext);
                }
                break;
            }
            case DETAIL_AD: {
                // The request URL is the domain followed by the AD_URL define, and adDataUpdate
                // and adDataUpdateFailed are invoked on this adapter as the AdDataHandler; the row
                // is built at once by createAdView.
                AdData adData = new AdData(this);
                adData.Request(App.data().defines().getDomain() + App.data().getDefine("AD_URL"));
                view = createAdView(mContext, AdData.GetAdXml(adData));
                break;
            }
            case SESSION_DETAIL_TITLE: {
                DefinesTitleView titleView = new DefinesTitleView();
                titleView.SetTitle(data.GetTitle());
                titleView.SetGravity(Gravity.LEFT);
                // Padding is given in dp and converted to pixels: 16 left, 25 top, 5 right and 10
                // bottom.
                titleView.SetPadding(EPUtility.DP(16.0F), EPUtility.DP(25.0F), EPUtility.DP(5.0F), EPUtility.DP(10.0F));
                titleView.SetTextColor(Color.BLACK);
                titleView.SetTextSize(20);
                view = titleView.BuildView(mContext);
                break;
            }
            case SESSION_DETAIL_TIME_LOC: {
                DefinesTimeLocCellView timeLocView = new DefinesTimeLocCellView();
                AgendaData agendaData = (AgendaData) data;
                // Start and stop times and the date are localized before display; this adapter
                // receives the cell's location, time and date button presses.
                timeLocView.SetParameters(EPUtility.GetLocalizedTime2(agendaData.GetStart()),
                        EPUtility.GetLocalizedTime2(agendaData.GetStop()),
                        EPUtility.ConvertDateToDayOfWeekPlusShortDate(agendaData.GetDate()), agendaData.GetLocation(),
                        agendaData.GetSessionNum(), this, null, null);
                view = timeLocView.BuildView(mContext);
                break;
            }
            case SESSION_DETAIL_DESCRIPTION: {
                // The description view gets the table and id captured by the constructor, which
                // are empty strings for non-detail data sources.
                DefinesDescriptionView descriptionView = new DefinesDescriptionView(mTable, mTid, this);
                descriptionView.SetDescription(data.GetDesc());
                view = descriptionView.BuildView(mContext);
                break;
            }
            case DETAIL_COMMENT: {
                DefinesMessageItemView messageItemView = new DefinesMessageItemView();
                // Comment rows assume that the data source is a SessionDetailDataSource, because
                // the cast is not checked.
                MessageInfo messageInfo = ((SessionDetailDataSource) mDataSource).getMessageInfo();
                view = NorbeRaViewFactory.FillMessageItemView(mContext, messageItemView.BuildView(mContext),
                        messageInfo, null);
                break;
            }
            case SESSION_DETAIL_HANDOUT: {
                // Builds the session's button bar; each Add call adds one button, and its second
                // argument is the initial state, such as 1 for scheduled or liked and 0 otherwise.
                DefinesHandoutView handoutView = new DefinesHandoutView(this);
                int padding = EPUtility.DP(10.0F);
                handoutView.SetPadding(0, padding, 0, padding);
                String sessionId = mDataSource.getId(groupPosition, childPosition);
                AgendaData agendaData = (AgendaData) data;
                AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");

                // credit button only for sessions that carry a credit id in metaid3
                if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
                    ArrayList<String> creditIds = new ArrayList<>();
                    agendaTable.GetIndexList(agendaData.GetId(), "metaid3", creditIds);
                    // The first metaid3 entry must be non-empty, so a list holding only "" adds no
                    // credit button.
                    if (creditIds.size() > 0 && creditIds.get(0).length() > 0) {
                        handoutView.AddCredit(true, SessionDetailActivity.CreditSessionExists(sessionId) ? 1 : 0);
                    }
                }
                // These hide flags are read as booleans from defines(), while the other options in
                // this block compare the string define with "true".
                if (!App.data().defines().EP_HIDE_SCHEDULE_BUTTON) {
                    handoutView.AddSchedule(true, SessionDetailActivity.ScheduleSessionExists(sessionId) ? 1 : 0);
                }
                if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
                    handoutView.AddLike(true, UserProfileHelper.itemExists("agenda", "like", sessionId) ? 1 : 0);
                }
                if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
                    // The notes button shows state 1 when a non-empty note is stored for the
                    // session.
                    handoutView.AddNotes(true, UserProfileHelper.noteGet("agenda", sessionId).equals("") ? 0 : 1);
                }

                MapsData mapsData = new MapsData();
                MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
                String location = agendaData.GetLocation();
                // The lookup result is stored in the field and used to decide whether the map and
                // near-me buttons are shown.
                foundMapLocation = mapsTable.GetTableData(location, mapsData);
                boolean hasNearby = false;
                // Nearby locations are counted only when the session has a location found in the
                // maps table; otherwise hasNearby stays false.
                if (!location.equals("") && foundMapLocation) {
                    handoutView.AddMap(true);
                    Integer[] nearbyCount = new Integer[1];
                    ArrayList<String> nearbyList = new ArrayList<>();
                    MapsXml mapsXml = App.getManifest().getMapsXml();
                    hasNearby = mapsXml != null && mapsXml.GetLocationsNearby(location, nearbyCount, nearbyList) > 0;
                }
                // Near me needs the same conditions as the map button, at least one nearby
                // location and EP_HIDE_NEAR_ME off.
                if (!App.data().defines().EP_HIDE_NEAR_ME && !location.equals("") && foundMapLocation && hasNearby) {
                    handoutView.AddNearMe(hasNearby);
                }
                if (App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true")) {
                    handoutView.AddShare(true, 0);
                }
                if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) {
                    // The comment button's state is true when fetchComments reports at least one
                    // comment.
                    handoutView.AddComment(true, ((SessionDetailDataSource) mDataSource).fetchComments() > 0);
                }
                view = handoutView.BuildView(mContext);
                break;
            }
            default:
                // Any type not listed above renders as an empty FrameLayout.
                view = new FrameLayout(mContext);
                break;
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Delegates the replacement to the detail data manager and always reports success.
     */
    public boolean HashCodeReplace(final HashMap<String, String> hashcodes, final ArrayList<String> from, final ArrayList<String> to) {
        dataMgr.HashCodeReplace(hashcodes, from, to);
        return true;
    }

    /**
     * Reports success without changing the from or to lists.
     */
    public boolean HashCodeStandardReplace(final ArrayList<String> from, final ArrayList<String> to) {
        return true;
    }

    /**
     * Opens whatever the URN points to, using the host activity.
     */
    public boolean Launch(final String urn) {
        return NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
    }

    /**
     * The resolved HTML is not stored; the list is redrawn so the description rows build again.
     */
    public void Redraw(final String resolvedHTML) {
        notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(Activity mActivity, String item_id) {

    }
    /**
     * Closing the handler finishes the host activity.
     */
    public void Close() {
        mActivity.finish();
    }

    /**
     * Callbacks from background work are posted to the host activity's UI thread.
     */
    public void executeOnUIThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    /**
     * Reports true for every item type.
     */
    @Override
    public boolean UseWidget(String item_type) {
        return true;
    }

    @Override
    public void HeightUpdated(int h) {

    }

    /**
     * Returns 0 for every button and item, whatever the current state.
     */
    public int onHandoutButtonClick(String item_id, int button_index, int item_current) {
        return 0;
    }

    @Override
    public void startActivityIndicator(String message) {

    }

    @Override
    public void stopActivityIndicator() {

    }

    @Override
    public void displayToast(String text, View anchorView) {

    }

    /**
     * Returns a blank FrameLayout using mContext, ignoring both arguments, so DETAIL_AD rows show
     * no ad content unless a subclass overrides this.
     */
    public View createAdView(Context context, AdXml adXml) {
        return new FrameLayout(mContext);
    }

    @Override
    public void adDataUpdate() {

    }

    @Override
    public void adDataUpdateFailed() {

    }

    /**
     * Like createAdView, this builds an empty FrameLayout from mContext and ignores the banner
     * data.
     */
    public View createBannerView(Context context, MediaData bannerAd) {
        return new FrameLayout(mContext);
    }

    /**
     * When a row image finishes loading, the list is redrawn so that row picks up the image.
     */
    public void onListItemImageUpdate(String item_id) {
        LogUtil.d(TAG, "-_-_-_ NOTIFYING DATA SET CHANGED: " + item_id);
        notifyDataSetChanged();
    }

    @Override
    public void onListItemImageUpdateFailed(String item_id) {

    }

    public void onListItemImageClick() {

    }

    @Override
    public void onDefinesImageViewUpdate(String item_id) {

    }

    @Override
    public void onDefinesImageViewUpdateFailed(String item_id) {

    }

    /**
     * Location, time and date presses from SESSION_DETAIL_TIME_LOC cells arrive at these three
     * methods and have no effect here.
     */
    @Override
    public void onLocationButtonPress() {

    }

    @Override
    public void onTimeButtonPress() {

    }

    @Override
    public void onDateButtonPress() {

    }
}
