package com.norbera.common.Data;

/** A row of members (attendees); same columns as speakers. */
public class MemberData extends SpeakerData {
}
