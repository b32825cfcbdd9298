package com.norbera.common;

import java.io.File;

/**
 * The in-app PDF viewer (define EP_INT_PDF_VIEWER_ANDROID): a web PDF is downloaded through the
 * image DownloadLibrary, then shown page by page like a file of the event folder.
 */
public class IntPdfActivity extends PdfActivity implements DownloadLibraryItem.DownloadLibraryHandler {
    private DownloadLibrary library = null;
    private String url = "";

    @Override
    protected void ShowWebPdf(String url) {
        this.url = url;
        library = App.data().getDownloadLibraryManager().getImageLibrary();
        library.Register(this);
        DownloadLibraryItem item = library.GetItem(url);
        if (item != null && item.GetLocal()) {
            DownloadLibraryUpdate(url);
        } else if (item != null) {
            item.Download();
        } else {
            library.AddItem(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (library != null) {
            library.UnRegister(this);
        }
        super.onDestroy();
    }

    @Override
    public void DownloadLibraryUpdate(final String id) {
        if (id.equals(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowPages(new File(library.GetItem(url).GetFilePath()));
                }
            });
        }
    }

    @Override
    public void DownloadLibraryUpdateFailed(String id, boolean enable_retry) {
        if (id.equals(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowError();
                }
            });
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
