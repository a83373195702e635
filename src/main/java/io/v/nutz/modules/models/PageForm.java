/*
 * Carries a list screen's paging and search fields; a new form asks for page 1 of 10 rows.
 */
package io.v.nutz.modules.models;

import java.io.Serializable;

/**
 * A list screen's page request: which page, how many rows, and an optional search.
 */
public class PageForm implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Pages count from 1 because ViServiceImpl passes this number unchanged to the Nutz pager;
     * with size 10, page 3 covers rows 21 to 30.
     */
    private int pageNumber = 1;

    private int pageSize = 10;

    /**
     * Both search fields start as null.
     */
    private String searchName;

    private String searchKeyword;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
