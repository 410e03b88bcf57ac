/*
 * Read-only page of the users invited to a meeting, with a nextPage flag for paging; each
 * PageDataBean is one invited user.
 */
package com.galratra.android.http.bean;

import java.util.List;

/**
 * One page of the users invited to a meeting.
 */
public class RoomQueryInviterRsp {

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
     * One invited user, with separate first and last names plus a remarkName.
     */
    public static class PageDataBean {
        private String firstName;
        private String lastName;
        private String remarkName;
        /**
         * A String here, unlike the numeric createTime of the chat page.
         */
        private String createTime;
        private String email;
        /**
         * A long here, while the chat page keeps its sender id as an int.
         */
        private long userId;
        /**
         * An int as sent; this class adds no meaning to it.
         */
        private int activated;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEmail() {
            return email;
        }

        public long getUserId() {
            return userId;
        }

        public int getActivated() {
            return activated;
        }
    }
}
