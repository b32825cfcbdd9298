package com.norbera.common;

import java.io.File;

/**
 * The in-app PDF viewer (define EP_INT_PDF_VIEWER_ANDROID): a web PDF is downloaded through the
 * image DownloadLibrary, then shown page by page like a file of the event folder.
 */
public class IntPdfActivity extends PdfActivity {
    private DownloadLibrary library = null;
    private UrlDownloadHandler handler = null;

    @Override
    protected void ShowWebPdf(final String url) {
        library = App.data().getDownloadLibraryManager().getImageLibrary();
        handler = new UrlDownloadHandler(url) {
            @Override
            protected void Loaded() {
                ShowPages(new File(library.GetItem(url).GetFilePath()));
            }

            @Override
            protected void Failed() {
                ShowError();
            }
        };
        library.Register(handler);
        DownloadLibraryItem item = library.GetItem(url);
        if (item != null && item.GetLocal()) {
            handler.DownloadLibraryUpdate(url);
        } else if (item != null) {
            item.Download();
        } else {
            library.AddItem(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (library != null) {
            library.UnRegister(handler);
        }
        super.onDestroy();
    }
}
