// Stand-in for the video SDK's com.valvirex.sdk.otf.RosterWrapper (its binary is not served): a meeting roster update, handed to the meeting screen.
package com.valvirex.sdk.otf;

public class RosterWrapper {
}
