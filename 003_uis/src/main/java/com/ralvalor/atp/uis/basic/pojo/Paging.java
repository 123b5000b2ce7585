/*
 * One page of a paged query: the page number, the page size, the total count and this page's
 * records. It only carries the values and computes nothing, so callers must fill all four fields
 * consistently.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.util.List;

/**
 * 分页查询的一页: 页号(从1开始)、每页条数、总记录数和本页记录
 */
public class Paging<T> {
	private int pageNumber;
	private int pageSize;
	/**
	 * The total across all pages, not the size of list. For example, 45 records with a page size
	 * of 20 make 3 pages.
	 */
	private int recordCount;
	/**
	 * Only this page's records. Null until it is set.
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
}
