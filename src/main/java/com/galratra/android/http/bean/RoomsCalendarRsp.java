/*
 * Holds one page of calendar entries plus the paging data that came with it: page number and size,
 * totals, previous and next flags, and a range of page numbers. It has no constructor or setters,
 * so every field keeps its Java default (0, false, null) unless written by reflection.
 */
package com.galratra.android.http.bean;

import java.util.List;

public class RoomsCalendarRsp {

    private int pageNo;
    private int pageSize;
    private int dataTotal;
    private int pageTotal;
    private boolean prevPage;
    private boolean nextPage;
    private int pageNumStart;
    private int pageNumEnd;
    private int showPageNum;
    private int startOfPage;
    /**
     * Null rather than empty when nothing filled it, so iterating it without a check throws.
     */
    private List<RoomsCalendarInfo> pageData;

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getDataTotal() {
        return dataTotal;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public boolean isPrevPage() {
        return prevPage;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public int getPageNumStart() {
        return pageNumStart;
    }

    public int getPageNumEnd() {
        return pageNumEnd;
    }

    public int getShowPageNum() {
        return showPageNum;
    }

    public int getStartOfPage() {
        return startOfPage;
    }

    public List<RoomsCalendarInfo> getPageData() {
        return pageData;
    }
}
