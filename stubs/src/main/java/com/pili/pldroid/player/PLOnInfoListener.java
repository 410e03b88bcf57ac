// Stand-in for the PLDroid player SDK (com.pili.pldroid.player, PLDroidPlayer 2.x), shipped outside Maven Central.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_CONNECTED = 200;

    void onInfo(int what, int extra);
}
