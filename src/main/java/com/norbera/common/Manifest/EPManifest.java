package com.norbera.common.Manifest;

import com.norbera.common.Utils.FilesUtil;

/**
 * The installed manifest of the current event, parsed once.
 */
public class EPManifest extends BaseManifest {
    private final DefinesXml mDefines;

    public EPManifest(String confid) {
        super(confid);
        parseManifest();
        mDefines = super.getDefinesXml();
    }

    // "-1" when no manifest is installed.
    public String getManifestVersion() {
        return Integer.toString(mVersion);
    }

    @Override
    public DefinesXml getDefinesXml() {
        return mDefines;
    }

    public MapsXml getMapsXml() {
        return (MapsXml) getItem("maps");
    }

    public CategoriesXml getCategoriesXml() {
        return (CategoriesXml) getItem("categories");
    }

    public ActivityXml getActivityXml() {
        ManifestItem item = getItem("activity");
        return item != null ? (ActivityXml) item : new ActivityXml(FilesUtil.getFile(mConfid, "activity_0.xml"));
    }
}
