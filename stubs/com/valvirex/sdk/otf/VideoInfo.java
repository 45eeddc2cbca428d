// Stand-in for the video SDK's com.valvirex.sdk.otf.VideoInfo (its binary is not served): one video stream shown in a meeting.
package com.valvirex.sdk.otf;

public class VideoInfo {
}
