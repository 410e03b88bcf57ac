/*
 * Holds one page of webinars plus its paging data. Page number, page size and the webinar list
 * have setters. The totals, the previous and next flags and the page-number range have only
 * getters, so they keep their defaults (0, false) unless set by reflection.
 */
package com.galratra.android.http.bean;

import com.galratra.android.bean.Webinar;

import java.util.List;

public class WebinarListRsp {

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
     * Null until set; setPageData stores the given list without copying it, so later changes to
     * that list by the caller appear here.
     */
    private List<Webinar> pageData;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<Webinar> getPageData() {
        return pageData;
    }

    public void setPageData(List<Webinar> pageData) {
        this.pageData = pageData;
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
}
