package com.norbera.common;

/** My contact as a MECARD QR code: the screen QRSendActivity shows, under the layout name "Share". */
public class ShareContactActivity extends QRSendActivity {
}
