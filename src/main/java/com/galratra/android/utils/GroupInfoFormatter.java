/*
 * Builds a single-line, field-by-field text of a protobuf group record for logging.
 */
package com.galratra.android.utils;

import com.galratra.android.socketclient.protocolbuffers.ImUser;

/**
 * One-line descriptions of IM records for the log.
 */
public class GroupInfoFormatter {

    public static String describeGroupInfo(ImUser.GroupInfo info) {
        // This is plain concatenation. Generated protobuf getters return defaults for unset
        // fields, so those print as 0 or empty rather than null.
        return "GroupInfo { id = " + info.getGroupid()
                + ", name = " + info.getGroupname()
                + ", type = " + info.getGrouptype()
                + ", creator = " + info.getCreatorid()
                + ", state = " + info.getState()
                + ", gstate = " + info.getGstate()
                + ", members = " + info.getMembers()
                + ", created = " + info.getCreatetime()
                + ", timestamp = " + info.getTimestamp() + " }";
    }
}
