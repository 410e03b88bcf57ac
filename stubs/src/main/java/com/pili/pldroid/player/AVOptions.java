// Stand-in for the PLDroid player SDK (com.pili.pldroid.player, PLDroidPlayer 2.x), shipped outside Maven Central.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public void setString(String key, String value) {
        options.put(key, value);
    }
}
