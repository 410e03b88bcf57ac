// Stand-in for the PLDroid player SDK (com.pili.pldroid.player, PLDroidPlayer 2.x), shipped outside Maven Central.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
