// Stand-in for the video SDK's com.valvirex.sdk.otf.AudioDataListener (its binary is not served): hears the audio of a call.
package com.valvirex.sdk.otf;

public interface AudioDataListener {
    void onAudioData(byte[] data, int length);
}
