package com.norbera.common.Manifest;

/**
 * The ad file named by the AD_URL define: {@code <ads><ad src="image url" url="link"/>...</ads>}.
 */
public class AdXml extends ManifestItem {

    public AdXml(String path) {
        super(path);
    }
}
