// Stand-in for the video SDK's com.valvirex.sdk.otf.VideoStreamInfo (its binary is not served): the state of a video stream.
package com.valvirex.sdk.otf;

public class VideoStreamInfo {
}
