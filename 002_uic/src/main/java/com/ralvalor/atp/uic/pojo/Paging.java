package com.ralvalor.atp.uic.pojo;

import java.util.List;

/**
 * One page of a paged query: the 1-based page number, the page size, the count of all matching
 * records and the records of this page.
 */
public class Paging<T> {

    /**
     * Nothing here enforces the 1-based number or a positive page size.
     */
    private int pageNumber;
    private int pageSize;
    private int recordCount;
    /**
     * The list stays null until it is set, and toString then prints "null".
     */
    private List<T> list;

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

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Prints every element through the list's own toString, so a large page gives a long
        // string.
        return "Paging [pageNumber=" + pageNumber + ", pageSize=" + pageSize + ", recordCount="
                + recordCount + ", list=" + list + "]";
    }
}
