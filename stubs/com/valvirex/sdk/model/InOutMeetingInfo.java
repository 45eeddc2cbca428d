// Stand-in for the video SDK's com.valvirex.sdk.model.InOutMeetingInfo (its binary is not served): who joined or left a meeting.
package com.valvirex.sdk.model;

public class InOutMeetingInfo {
}
