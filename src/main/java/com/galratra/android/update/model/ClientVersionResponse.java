/*
 * Gson fills the three public string fields by name from the version-check answer and leaves
 * absent ones null; toString joins them into one line.
 */
package com.galratra.android.update.model;

/**
 * Answer of the version check. code and upgrade are numbers in strings; upgrade "1" marks a
 * forced update; explains describes the new version.
 */
public class ClientVersionResponse {

    public String code;
    public String upgrade;
    public String explains;

    @Override
    public String toString() {
        return "ClientVersionResponse { code = " + code + ", upgrade = " + upgrade + ", explains = " + explains + " }";
    }
}
