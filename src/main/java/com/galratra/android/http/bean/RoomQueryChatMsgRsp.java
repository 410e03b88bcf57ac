/*
 * Read-only page of a meeting's chat, as the server sends it. nextPage says whether a later page
 * exists, and each PageDataBean is one message with its sender and text.
 */
package com.galratra.android.http.bean;

import java.util.List;

/**
 * One page of a meeting's chat history.
 */
public class RoomQueryChatMsgRsp {

    private int pageNo;
    private boolean nextPage;
    /**
     * Left null when the reply carries no pageData, so check it before iterating.
     */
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
     * One chat message; the field names mirror the reply's keys, which are mostly lower case.
     */
    public static class PageDataBean {
        private int id;
        private long roomid;
        private String email;
        private String srcusername;
        /**
         * An int, while roomid is a long.
         */
        private int srcuserid;
        /**
         * A number here, while the inviter page sends createTime as a String.
         */
        private long createTime;
        private String content;
        private String userrole;

        public int getId() {
            return id;
        }

        public long getRoomid() {
            return roomid;
        }

        public String getEmail() {
            return email;
        }

        public String getSrcusername() {
            return srcusername;
        }

        public int getSrcuserid() {
            return srcuserid;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getContent() {
            return content;
        }

        public String getUserrole() {
            return userrole;
        }
    }
}
