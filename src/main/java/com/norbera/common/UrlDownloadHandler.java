package com.norbera.common;

/**
 * Hears a download library about one url: Loaded once it is local, Failed on any error. The library
 * calls on the main thread.
 */
abstract class UrlDownloadHandler implements DownloadLibraryItem.DownloadLibraryHandler {
    private final String mUrl;

    UrlDownloadHandler(String url) {
        mUrl = url;
    }

    protected abstract void Loaded();

    protected abstract void Failed();

    @Override
    public void DownloadLibraryUpdate(String id) {
        if (id.equals(mUrl)) {
            Loaded();
        }
    }

    @Override
    public void DownloadLibraryUpdateFailed(String id, boolean enable_retry) {
        if (id.equals(mUrl)) {
            Failed();
        }
    }

    @Override
    public void DownloadLibraryFileNotFoundError(String id) {
        DownloadLibraryUpdateFailed(id, false);
    }

    @Override
    public void DownloadLibraryPermissionError(String id) {
        DownloadLibraryUpdateFailed(id, false);
    }

    @Override
    public void DownloadLibraryAuthenticationError(String id) {
        DownloadLibraryUpdateFailed(id, false);
    }

    @Override
    public void DownloadLibraryUpdatePercent(String id, int percent) {
    }
}
