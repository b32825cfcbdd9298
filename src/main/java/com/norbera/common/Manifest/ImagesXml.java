package com.norbera.common.Manifest;

/**
 * Images kept by the app: {@code <images><group><image src="url"/>...</group></images>}.
 */
public class ImagesXml extends ManifestItem {

    public ImagesXml(String path) {
        super(path);
    }

    public String GetImagePath(int i) {
        return GetSubAttribute(0, i, "src");
    }
}
