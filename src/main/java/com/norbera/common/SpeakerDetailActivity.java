/*
 * Shows the detail screen for one record of the speakers table, or of the table named in the
 * launch extras, as a single list. BeforeActivityCreated reads the extras and loads the record,
 * its sessions and its media into fixed-size lists, and it also builds the header cell and the
 * description view. SetHandler wraps the list under a title bar. The list callbacks then map each
 * row index to one of these parts: handout buttons, cell, description, the session block, then the
 * media block. Taps, long taps and onResume change like, note and schedule state in the user
 * profile and redraw the list through the shared adapter.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;

import java.util.ArrayList;

public class SpeakerDetailActivity extends BaseDetailActivity implements DefinesListView.DefinesListViewHandler, DefinesHandoutView.DefinesHandoutViewHandler, DefinesImageView.DefinesImageViewHandler, LaunchInterface
{
  // ui, view related members
  @SuppressWarnings("unused")
  private static final String TAG = "SpeakerDetailActivity";
  /**
   * Upper bound on how many sessions are fetched for one speaker. The same bound is used when
   * pre-sizing the media list.
   */
  private static final int MAX_NUM_SPEAKER_SESSIONS = 30;

  private MediaTable mediaTable = null;
  private AgendaTable agendaTable = null;
  private SpeakerTable speakerTable = null;
  /**
   * Filled in place by speakerTable.GetTableData in BeforeActivityCreated. Every handout and
   * launch method afterwards reads from it.
   */
  private SpeakerData speakerData = new SpeakerData();
  /**
   * Row count of the session block. When any sessions exist it includes one extra row for the
   * banner, so 2 sessions give 3.
   */
  private int numSessions = 0;

  /**
   * Pre-filled with empty AgendaData objects that the agenda table overwrites. Row n of the
   * session block, counted after the banner, reads element n-1.
   */
  private ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
  private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();

  /**
   * Row count of the media block, banner included, counted the same way as numSessions.
   */
  private int numMedia = 0;

  /**
   * Built once in BeforeActivityCreated and returned as list row 1 on every call.
   */
  private View mCellView;
  private String mSpeakerId = "";
  private String url= "";
  private String email = "";
  /**
   * Table the record id belongs to. The like and note entries in the user profile are keyed by
   * this name, so "speakers" and "members" keep separate state.
   */
  private String mTableName = "speakers";

  protected DefinesListView definesListView = null;
  private BaseAdapter listViewAdapter = null;
  private DefinesHandoutView handoutView = null;
  private DefinesDescriptionView descriptionView = null;

  private String activityTitle = "";

  @Override
  protected boolean BeforeActivityCreated(Bundle savedInstanceState)
  {
    // Extras "tid", "title" and "table" give the record id, an optional title and an optional
    // table name. Any exception while reading them is only logged, so the defaults stay in place.
    sessionDataList = new ArrayList<>();
    try {
      Intent intent = getIntent();
      Bundle bundle = intent.getExtras();
      this.mSpeakerId = bundle.getString("tid");

      if (bundle.getString("title") != null) {
        activityTitle = bundle.getString("title");
      }

      if (bundle.getString("table") != null) {
        mTableName = bundle.getString("table");
      } else {
        mTableName = "speakers";
      }

    } catch (Exception e) {
      LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
    }

    // The media lookup writes into existing elements, so the list is padded with placeholders
    // first.
    for (int i = 0; i < MAX_NUM_SPEAKER_SESSIONS; i++) {
      mediaDataList.add(new MediaData());
    }
    mediaTable = (MediaTable)App.data().getTable("media");
    agendaTable = (AgendaTable)App.data().getTable("agenda");
    speakerTable = (SpeakerTable)App.data().getTable(mTableName);

    // When the record can't be loaded, the screen shows a toast and asks to finish.
    if(!speakerTable.GetTableData(mSpeakerId, speakerData,true)) {
      Toast.makeText(this,"Invalid Speaker",Toast.LENGTH_SHORT).show();
      finish();
    }

    // fields for external links
    url = speakerData.GetURL();
    email = speakerData.GetEmail();

    mCellView = getCellView(this, mTableName, mSpeakerId);

    // Description
    descriptionView = new DefinesDescriptionView(mTableName,mSpeakerId, this);
    String text = speakerData.GetDescription();
    descriptionView.SetDescription(text);

    // Sessions are only listed for speakers
    if(mTableName.equals("speakers")) {
      AgendaTable at = (AgendaTable)App.data().getTable("agenda");
      // Pads the list with placeholder AgendaData objects. GetItemFromId returns how many of them
      // it filled for this person id, at most MAX_NUM_SPEAKER_SESSIONS.
      for (int i = 0; i < MAX_NUM_SPEAKER_SESSIONS; i++) {
        sessionDataList.add(new AgendaData());
      }
      this.numSessions = at.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList);

      if(numSessions > 0) numSessions++; // Banner
    }

    String media      = speakerData.GetMedia();
    MediaTable mt     = (MediaTable) App.data().getTable("media");
    // The speaker's media field is an ordered id string. The returned count is how many entries of
    // mediaDataList were filled in that order.
    this.numMedia = mt.GetListFromOrderedIds(media, mediaDataList, false);
    if(numMedia > 0) numMedia++; // Banner

    // Fetch session data, sorted by date, start and session number
    agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(),
        sessionDataList, "date", "start", "sessnum");

    return true; // continue
  }

  /**
   * Builds the speaker cell shown in the list.
   */
  @SuppressWarnings("WeakerAccess")
  protected View getCellView(Context cx, String table, String id) {
    // Loads its own copy of the record, creates the row through SpeakerItemView.ViewHolder and
    // fills it through the holder stored as the row's tag.
    final View row;
    final SpeakerData data = new SpeakerData();
    final SpeakerTable st = (SpeakerTable)App.data().getTable(table);
    st.GetTableData(id, data);

    row = SpeakerItemView.ViewHolder.createView(cx, null, false);

    SpeakerItemView.ViewHolder holder = (SpeakerItemView.ViewHolder)row.getTag();
    holder.fill(cx, table, data);

    return(row);
  }


  @Override
  protected boolean BuildActivityAfterViewsCreated()
  {
    return true;
  }

  @Override
  protected DefinesView SetHandler(DefinesView inputView)
  {
    definesListView = (DefinesListView)inputView;
    definesListView.SetSeparator(false);
    definesListView.SetHandler(this);

    DefinesLinearView linearView = new DefinesLinearView(false);
    linearView.SetWidthWrap(false);

    // The title bar goes above the list inside a vertical linear view, and that linear view is
    // what the activity shows.
    mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());

    // An empty title from the extras is replaced by the configured "Speakers" or "Members" title,
    // matching the table. The call after this block sets whatever activityTitle holds.
    if( (activityTitle != null) &&  (activityTitle.equals(""))  && (mTableName.equals("speakers"))) {
      activityTitle = App.data().defines().getActivityTitle("Speakers");
    } else if( (activityTitle.equals("")) && (mTableName.equals("members")) ) {
      activityTitle = App.data().defines().getActivityTitle("Members");
    } else {
      mDefinesTitleButtonHeaderView.SetTitle("");
    }

    mDefinesTitleButtonHeaderView.SetTitle(activityTitle);
    // The filter button; onResume shows it when filtering is enabled.
    mDefinesTitleButtonHeaderView.SetButtonImg("filter", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    linearView.AddDefinesView(mDefinesTitleButtonHeaderView);
    linearView.AddDefinesView(definesListView);

    return linearView;
  }

  @Override
  public int NumDefinesListViewItems()
  {
    // Three fixed rows (handout bar, speaker cell, description), then the session block, then the
    // media block. With 2 sessions and 1 media item that is 3 + 3 + 2 = 8 rows.
    return 3 + numSessions + numMedia;
  }

  @Override
  public View DefinesListViewItemView(View convertView, ViewGroup inParentView, int index)
  {
    Context context = this.getBaseContext();

    if (index == 0) {
      // The handout bar is rebuilt on every call, so a redraw picks up the current like and note
      // state from the profile.
      handoutView = new DefinesHandoutView(this);

      // Check note
      String note = NoteGet(mSpeakerId);
      if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
        if (LikeExists(mSpeakerId)) {
          handoutView.AddLike(true, 1);
        } else {
          handoutView.AddLike(true, 0);
        }
      }

      if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
        // NoteGet returns "" when no note exists, so an empty note shows the notes button in state
        // 0 and any saved note shows state 1.
        if (note != null && note.equals("")) {
          handoutView.AddNotes(true, 0);
        } else {
          handoutView.AddNotes(true, 1);
        }
      }

      // An email or URL button shows as enabled when the field is non-empty. Otherwise it is added
      // disabled, or left out entirely when EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE is set.
      if (email != null && !email.equals("")) {
        handoutView.AddEmail(true);
      } else {
        if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
        {
          handoutView.AddEmail(false);
        }
      }

      if (url != null && !url.equals(""))
      {
        handoutView.AddUrl(true, 0);
      } else {
        if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
        {
          handoutView.AddUrl(false, 0);
        }
      }

      if (this.showMessageHandout()) {
        UserProfile up = App.data().getUserProfile();
        boolean unreadMessages = UserProfileHelper.newMessagesFromUser(up, speakerData.GetUpId());
        handoutView.AddMessage(true, unreadMessages);
      }

      return handoutView.BuildView(context);
    } else if (index == 1) {
      return mCellView;
    } else if (index == 2) {
      return descriptionView.BuildView(context);
    } else if (index >= 3 && index < 3 + numSessions) {
      // Block-relative index: 0 is the banner, and k ≥ 1 maps to sessionDataList[k-1]. With
      // numSessions 3, rows 4 and 5 show sessions 0 and 1.
      int sessionIndex = index - 3;

      if (sessionIndex == 0) {
        return NorbeRaViewFactory.CreateIconBannerCellView(context, null, EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107)), "", true);
      }
      boolean showAvatar = false; // Don't show avatar, we are on speaker screen anyway
      final AgendaData data = (AgendaData) sessionDataList.get(sessionIndex - 1);
      return SessionItemView.getView(this,convertView, null, data, showAvatar, null);
    } else if (index >= 3 + numSessions && index < 3 + numSessions + numMedia) {
      // Offset past the fixed rows and the session block. With numSessions 3, row 6 is the media
      // banner and row 7 is mediaDataList[0].
      int mediaIndex = index - (3 + numSessions);

      if (mediaIndex == 0) {
        String mediaTitle = App.data().defines().getActivityTitle("Media");
        return NorbeRaViewFactory.CreateIconBannerCellView(context, null, mediaTitle, "", true);
      } else {
        String uid = mediaDataList.get(mediaIndex - 1).GetId();

        // Media like and note state is looked up under the "media" table, not under mTableName.
        boolean note = App.data().getUserProfile().ItemExists("media", "note", uid);
        boolean like = App.data().getUserProfile().ItemExists("media", "like", uid);
        boolean addHeaderGap = true;

        View view = NorbeRaViewFactory.CreateMediaCell(this, ( (MediaData) mediaDataList.get(mediaIndex - 1) ), addHeaderGap, like, note, this);

        return view;
      }
    } else {
      return null;
    }

  }

  @Override
  public BaseAdapter GetListViewAdapter()
  {
    // Created lazily once, then shared by every redraw in this activity.
    if (listViewAdapter == null) {
      listViewAdapter = new CustomViewAdapter(this);
    }

    return listViewAdapter;
  }


  @Override
  protected boolean HasHandler()
  {
    return true;
  }

  /**
   * Handles taps on the handout buttons.
   */
  @Override
  public int onHandoutButtonClick(String button, int state, int index) {

    // The button name picks the action. Like returns the button's new state, and every other
    // button returns 0.
    if (button.equals("notes"))
    {
      NorbeRaLaunchFactory.LaunchNotesActivity(this, mTableName, "note", mSpeakerId);
    } else if (button.equals("url"))
    {
      NorbeRaLaunchFactory.LaunchExternalWebActivity(this, url);
    } else if (button.equals("email"))
    {
      // When the REROUTE_GLOBAL_EMAILS_ENABLED define is "true", mail goes to GLOBAL_EMAIL_ADDRESS
      // with the speaker's full name passed along. The name is passed only when both first and
      // last name are non-empty. Otherwise the mail goes to the speaker's own address.
      String val = App.data().getDefine("REROUTE_GLOBAL_EMAILS_ENABLED");
      if (val.equals("true"))
      {
          String speakerFirstName = speakerData.GetFirstName();
          String speakerLastName = speakerData.GetLastName();

      if (!speakerFirstName.equals("") && !speakerLastName.equals("") )
          {
            NorbeRaLaunchFactory.LaunchEmailActivity(this, App.data().getDefine("GLOBAL_EMAIL_ADDRESS"), speakerFirstName + " " + speakerLastName, "");
          } else {
            LogUtil.i(TAG, "Either the speaker first or the last name is not defined");
            NorbeRaLaunchFactory.LaunchEmailActivity(this, App.data().getDefine("GLOBAL_EMAIL_ADDRESS"), "", "");
          }

      } else {
        NorbeRaLaunchFactory.LaunchEmailActivity(this, email, "", "");
      }
    }else if (button.equals("like"))
    {
      return OnHandoutButtonClickLike(state);


    }else if (button.equals("message"))
    {
      return OnHandoutButtonClickMessage();
    }
    return 0;
  }


  public int OnHandoutButtonClickLike(int state)
  {
    // State 0 means not yet liked. The new state (1 after adding, 0 after removing) is returned
    // whether or not the profile update succeeded. The launch operation runs only on success.
    if (state == 0)
    {
      boolean success = LikeAdd(mSpeakerId);
      if(success) NorbeRaLaunchFactory.LaunchLikeOperation(this, mSpeakerId);
      return 1;
    } else
    {
      boolean success =  LikeRemove(mSpeakerId);
      if(success) NorbeRaLaunchFactory.LaunchUnLikeOperation(this, mSpeakerId);
      return 0;
    }
  }

  /**
   * A user whose own profile state is "hide" is told to become visible first. A logged-out user is
   * sent to the login page. Only a visible, logged-in user reaches the messaging screen.
   */
  private int OnHandoutButtonClickMessage()
  {
    UserProfile profile = App.data().getUserProfile();
    UserData data = new UserData();
    boolean success = profile.GetUserDataFromId(profile.GetMyId(), data);
    if(success && data.GetState().equals("hide"))
    {
      Toast.makeText(this,"You are currently invisible. In order to message other users, toggle visible to ON in your profile settings.",Toast.LENGTH_LONG).show();
    } else {
      if( App.data().getUserProfile().IsLoggedIn() == false)
      {      
        NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html","error_logintoaccess");
      }
      else
      {
        NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, speakerData.GetUpId(), mTableName, mSpeakerId);
      }
    }
    return 0;
  }

  @Override
  public void onContentLoadFinished(WebView webview, String url){}

  @Override
  public void DefinesListViewOnItemClick(View view, int index)
  {
    // Banner rows, at block index 0, ignore taps. Session rows open the agenda detail screen for
    // that session id.
    if (index >= 3 && index < 3 + numSessions ) {
      int sessionIndex = index - 3;

      if (sessionIndex != 0) {
        NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", sessionDataList.get(sessionIndex - 1).GetId(), null);
      }
    } else if (index >= 3 + numSessions && index < 3 + numSessions + numMedia ) {
      int mediaIndex = index - (3 + this.numSessions);

      if (mediaIndex != 0) {
        // set id of parent item that contains media
        NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mSpeakerId);

        // Call launch on media item
        NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) mediaDataList.get(mediaIndex -1));
        NorbeRaLaunchFactory.ClearLaunchHashCodes();
      }

    }
  }

  /**
   * Returns the saved note text for id under mTableName, or "" when the profile has no such item.
   */
  public String NoteGet(String id) {
    UserProfileItem item = App.data().getUserProfile().GetItem(mTableName, "note", id);
    if (item != null)
    {
      return item.GetVal();
    } else {
      return "";
    }
  }

  public boolean LikeAdd(String id) {
    UserProfile up = App.data().getUserProfile();
    // Stores a like entry keyed by table, "like" and id. The returned flag decides whether
    // OnHandoutButtonClickLike sends the like operation.
    return up.Add(mTableName, "like", id, "0", "store", id);
  }

  public boolean LikeRemove(String id) {
    UserProfile up = App.data().getUserProfile();
    return up.Remove(mTableName, "like", id);
  }


  public boolean LikeExists(String id)
  {
    UserProfile up = App.data().getUserProfile();

    return up.ItemExists(mTableName, "like", id);

  }

  @Override
  protected String GetTable()
  {
    return mTableName;
  }

  @Override
  protected String GetUid()
  {
    return mSpeakerId;
  }

  @Override
  public boolean DefinesListViewOnItemLongClick(View view, int index) 
  {
    // A long tap on a session toggles it in the personal schedule. A long tap on a media item
    // toggles its like, unless the EP_HIDE_ALL_LIKE_HANDOUTS define is "true". In that case it
    // returns at once without a redraw.
    if (index >= 3  && index < 3 + numSessions ) {
      int sessionIndex = index - 3;

      if (sessionIndex != 0) {
        AgendaData agendaData = (AgendaData) sessionDataList.get(sessionIndex - 1);

        if(SessionDetailActivity.ScheduleSessionExists(agendaData.GetId())) 
        {
          SessionDetailActivity.ScheduleSessionRemove(agendaData.GetId());
        } else {
          SessionDetailActivity.ScheduleSessionAdd(agendaData.GetId());
        }
      }
    } else if (index >= 3 + numSessions && index < 3 + numSessions + numMedia ) {
      int mediaIndex = index - (3 + this.numSessions);

      if (mediaIndex != 0) {
        String ep_media_hide_likes = App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS");
        if(ep_media_hide_likes.equals("true"))
        {
          return true;
        }
        String uid = mediaDataList.get(mediaIndex - 1).GetId();

        if (App.data().getUserProfile().ItemExists("media", "like", uid))
        {
          App.data().getUserProfile().Remove("media", "like", uid);
        } else {
          App.data().getUserProfile().Add("media", "like", uid, "0", "store", uid);
        }
      }
    }
    // Redraws the rows so the changed schedule or like state shows.
    this.listViewAdapter.notifyDataSetChanged();
    return true;
  }

  @Override
  public void onResume() 
  {
    // When we resume - mark the like/notes possible changes as dirty
    super.onResume();

    // redraw
    this.GetListViewAdapter().notifyDataSetChanged();


    // The filter icon is updated only when filtering is on for this table. It shows the "on" image
    // when either the speaker metaid1 selector or the agenda metaid2 selector holds a value.
    if( (mTableName.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING) ||
        ( ( mTableName.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING  ) ))
    { 
      String metaid1Selector = this.speakerTable.GetSelectorValue("metaid1");
      String metaid2Selector = this.agendaTable.GetSelectorValue("metaid2"); 

      if(metaid1Selector.equals("") && metaid2Selector.equals(""))
      {
        if(this.mDefinesTitleButtonHeaderView != null)
        {
          this.mDefinesTitleButtonHeaderView.SetImg("menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        }
      } else {
        if(this.mDefinesTitleButtonHeaderView != null)
        {
          this.mDefinesTitleButtonHeaderView.SetImg("menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        }
      }
    }
  }

  /** The filter button: the table's metaid1 value to keep the lists to. */
  @Override
  public void onClick(View v)
  {
    // The filter button opens the metaid1 selector of the current table. Any other view is passed
    // to the base class.
    if ("filter".equals(v.getTag())) {
      Bundle extras = new Bundle();
      extras.putBoolean("keep", true);
      extras.putString("title", "Filter");
      NorbeRaLaunchFactory.LaunchSelector(this, "urn:norbera:all:selector:" + mTableName + ":metaid1", extras);
    } else {
      super.onClick(v);
    }
  }

  /**
   * Messaging is offered only when the record has a non-empty user-profile id that isn't the
   * current user's id, and that user isn't found with state "hide". If the lookup of that user
   * fails, the button is still shown.
   */
  protected boolean showMessageHandout()
  {
    UserProfile userProfile = App.data().getUserProfile();

    String upId = this.speakerData.GetUpId();
    if(   (upId != null)
        && (!upId.equals(""))
        && (!upId.equals(userProfile.GetMyId())) )
    {
      UserData userData = new UserData();
      boolean canMessage = userProfile.GetUserDataFromId(upId, userData);
      if(canMessage && userData.GetState().equals("hide"))
      {
        // The other user is hidden
        return false;
      }

    } else {
      // This user has no upId or it matches our upID so don't allow messaging
      return false;
    }
    return true;

  }

  ////// Start DefinesImageViewHandler Implementation

  @Override
  public void onDefinesImageViewUpdate(String path)
  {
    // refresh the speaker view
    this.GetListViewAdapter().notifyDataSetChanged();

  }

  /**
   * A failed image update needs no redraw, so this is left empty.
   */
  @Override
  public void onDefinesImageViewUpdateFailed(String path){}
  //////  End DefinesImageViewHandler Implementation


  @Override
  public boolean Launch(String urn)
  {
    // LaunchInterface calls route URNs to the launch factory, refresh the shared adapter, or run
    // work on the UI thread.
    return NorbeRaLaunchFactory.LaunchURN( this, urn );
  }

  @Override
  public void Close()
  {
    finish();
  }

  @Override
  public void Redraw(String urn)
  {
    listViewAdapter.notifyDataSetChanged();
  }

  @Override
  public void executeOnUIThread(Runnable runnable)
  {
    runOnUiThread(runnable);
  }

}
