package com.norbera.common;

/** Receiver a web view holds for its host (set/getWebViewReceiver); no member is called on it. */
public interface NorbeRaWebViewReceiver {
}
