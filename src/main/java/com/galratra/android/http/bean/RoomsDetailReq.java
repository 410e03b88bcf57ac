/*
 * Carries the list of system ids to look up, stored as given without a copy.
 */
package com.galratra.android.http.bean;

import java.util.List;

public class RoomsDetailReq {

    public RoomsDetailReq(List<Integer> system_ids) {
        this.system_ids = system_ids;
    }

    List<Integer> system_ids;
}
