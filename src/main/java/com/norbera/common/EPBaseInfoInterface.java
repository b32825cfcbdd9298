package com.norbera.common;

/** Per-build identity that each app's Application supplies. */
public interface EPBaseInfoInterface {
    String getAppConfid();

    String getAppAuthId();

    boolean getDebugState();
}
