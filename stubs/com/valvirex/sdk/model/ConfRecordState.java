// Stand-in for the video SDK's com.valvirex.sdk.model.ConfRecordState (its binary is not served): the meeting recording state.
package com.valvirex.sdk.model;

public class ConfRecordState {
}
