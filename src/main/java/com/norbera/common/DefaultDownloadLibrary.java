package com.norbera.common;

// The plain download library: one folder (libDir) in the folder of confid.
public class DefaultDownloadLibrary extends DownloadLibrary {
    public DefaultDownloadLibrary(String libDir, String confid) {
        super(libDir, confid);
    }
}
