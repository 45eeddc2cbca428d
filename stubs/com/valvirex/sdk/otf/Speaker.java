// Stand-in for the video SDK's com.valvirex.sdk.otf.Speaker (its binary is not served): who is speaking in a meeting.
package com.valvirex.sdk.otf;

public class Speaker {
}
