package com.norbera.common.XmlData;

import com.norbera.common.Manifest.AdXml;

/**
 * The event's ad file (the AD_URL define).
 */
public class AdData extends XmlDataRequest<AdXml> {

    public interface AdDataHandler {
        void adDataUpdate();
        void adDataUpdateFailed();
    }

    private final AdDataHandler mHandler;

    public AdData(AdDataHandler handler) {
        super("ad.xml");
        mHandler = handler;
    }

    @Override
    AdXml create(String path) {
        return new AdXml(path);
    }

    @Override
    void Updated(boolean success) {
        if (success) {
            mHandler.adDataUpdate();
        } else {
            mHandler.adDataUpdateFailed();
        }
    }

    // The last ad file that parsed, null before any.
    public static AdXml GetAdXml(AdData ad) {
        return ad.mXml;
    }
}
