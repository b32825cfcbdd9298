/*
 * Holds one status-bar message: its source, priority, text, color, icon, action URN and text-color
 * flag. The constructors chain downward, each adding one default: priority 5, green, no icon, no
 * URN, black text. The last one stores the fields and builds the JSON once, so getJSONString
 * always reflects the values given at construction. The JSON is a one-element array of an object
 * with the keys message, icon, color, urn and blacktext. emptyJSONString gives the same shape with
 * empty values.
 */
package com.norbera.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemStatusMessage {

  /**
   * Default color, used when no color is given.
   */
  public static final String COLOR_GREEN = "#0b8e2c";
  public static final String COLOR_RED = "#de1623";

  public static final String MESSAGE_UPDATE_AVAILABLE = "Data update available - tap here";
  public static final String MESSAGE_DOWNLOADING = "Downloading data update";
  public static final String MESSAGE_DOWNLOAD_FAILED = "Data update failed - bad connection?";
  public static final String MESSAGE_AIRPLANE_MODE = "Airplane mode - cannot update";
  public static final String MESSAGE_NO_NETWORK = "Network unavailable - cannot update";
  public static final String MESSAGE_LOW_STORAGE = "Insufficient storage - learn more";
  public static final String MESSAGE_LOW_MEMORY = "Insufficient memory - learn more";

  /**
   * Action URNs a message can carry, passed to the last constructor and stored under the "urn"
   * key.
   */
  public static final String URN_WIFISETTINGS = "urn:norbera:all:system:wifisettings:";
  public static final String URN_APPSETTINGS = "urn:norbera:all:system:appsettings:";
  public static final String URN_SOFTBOOT = "urn:norbera:all:system:softboot:";
  public static final String URN_HELP_PAGE = "urn:norbera:all:custom:id:statushelp";

  public static final String ICON_ALERT = "alert";
  public static final String ICON_WIFI = "wifi";
  public static final String ICON_NO_WIFI = "nowifi";
  public static final String ICON_AIRPLANE = "airplane";
  public static final String ICON_REBOOT = "reboot";
  public static final String ICON_DOWNLOAD = "download";
  public static final String ICON_EMPTY = "";

  /**
   * Priority values stored on the message. Messages built without a priority get PRIORITY_DEFAULT.
   */
  public static final int PRIORITY_HIGH = 7;
  public static final int PRIORITY_DEFAULT = 5;
  public static final int PRIORITY_LOW = 2;

  private String mSource;
  private int mPriority;
  private String mMessage;
  private String mColor;
  private String mIcon;
  private String mActionURN;
  private boolean mBlackText;

  /**
   * Built once by createJSON and never rebuilt, because no setters exist.
   */
  private String mJSONString;

  public SystemStatusMessage(String source, String message) {
    this(source, message, PRIORITY_DEFAULT);
  }

  public SystemStatusMessage(String source, String message, int priority) {
    this(source, message, priority, COLOR_GREEN);
  }

  public SystemStatusMessage(String source, String message, int priority, String color) {
    this(source, message, priority, color, "");
  }

  public SystemStatusMessage(String source, String message, int priority, String color, String icon) {
    this(source, message, priority, color, icon, "");
  }

  public SystemStatusMessage(String source, String message, int priority, String color, String icon, String actionURN) {
    this(source, message, priority, color, icon, actionURN, true);

  }

  public SystemStatusMessage(String source, String message, int priority, String color, String icon, String actionURN, boolean blackText) {
    mSource = source;
    mMessage = message;
    mPriority = priority;
    mIcon = icon;
    mColor = color;
    mActionURN = actionURN;
    mBlackText = blackText;
    createJSON();
  }

  /**
   * Any JSONException while filling the object is ignored, so the array is still built with
   * whatever keys were set before the failure.
   */
  private void createJSON() {
    JSONObject obj = new JSONObject();
    try {
      obj.put("message", mMessage);
      obj.put("icon", mIcon);
      obj.put("color", mColor);
      obj.put("urn", mActionURN);
      obj.put("blacktext", mBlackText);
    } catch (JSONException e1) {
    }
    JSONArray array = new JSONArray();
    array.put(obj);
    mJSONString = array.toString();
  }

  public String getSource() {
    return mSource;
  }

  public int getPriority() {
    return mPriority;
  }

  public String getMessage() {
    return mMessage;
  }

  public String getJSONString() {
    return mJSONString;
  }

  /**
   * Same keys as createJSON output, but blacktext is an empty string here instead of a boolean.
   */
  public static String emptyJSONString() {
    return "[{\"message\":\"\",\"icon\":\"\",\"color\":\"\","
        +"\"urn\":\"\",\"blacktext\":\"\"}]";
  }

  /**
   * Source-retention marker with no members, so it is dropped at compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface StatusIcon {}
}
