package com.norbera.common;

/** A "custom" page opened as the event's home page (custom:home-id:<id>). */
public class HomeCustomIntHtmlViewActivity extends CustomIntHtmlViewActivity {
}
