/*
 * Read-only page of a meeting's participants, with a nextPage flag for paging; each PageDataBean
 * is one participant.
 */
package com.galratra.android.http.bean;

import java.util.List;

/**
 * One page of a meeting's participants; isHost is "1" for the host.
 */
public class RoomQueryParticipantRsp {

    private int pageNo;
    private boolean nextPage;
    private List<PageDataBean> pageData;

    public int getPageNo() {
        return pageNo;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public List<PageDataBean> getPageData() {
        return pageData;
    }

    /**
     * One participant, named by a single name field.
     */
    public static class PageDataBean {
        private String name;
        private String email;
        private long userId;
        /**
         * A String, so test it with "1".equals(isHost), not with a numeric comparison.
         */
        private String isHost;
        private int activated;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public long getUserId() {
            return userId;
        }

        public String getIsHost() {
            return isHost;
        }

        public int getActivated() {
            return activated;
        }
    }
}
