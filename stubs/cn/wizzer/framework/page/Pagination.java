/*
 * Stand-in for the web framework's page holder, which no registry serves: one page of rows with
 * the page number, page size and total row count that ViServiceImpl fills. Written from its
 * callers in this project.
 */
package cn.wizzer.framework.page;

import java.util.List;

@SuppressWarnings("rawtypes")
public class Pagination {

    private int pageNo;

    private int pageSize;

    private long totalCount;

    private List list;

    public Pagination(int pageNo, int pageSize, long totalCount, List list) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.list = list;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
