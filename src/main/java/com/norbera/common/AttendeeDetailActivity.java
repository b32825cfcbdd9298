package com.norbera.common;

/** A member's detail: the speaker screen over table "members", which the launcher passes as the "table" extra. */
public class AttendeeDetailActivity extends SpeakerDetailActivity {
}
