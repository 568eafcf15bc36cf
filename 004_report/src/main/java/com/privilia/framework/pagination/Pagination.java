/*
 * Paging state holding a page number starting at 1, a page size defaulting to 10, a total count
 * and the current page's records. The page count is derived from the count and page size.
 */
package com.privilia.framework.pagination;

import java.util.List;

/**
 * 分页信息
 * 
 * @param <T>
 *            当前页记录的类型
 */
public class Pagination<T> {

	/** 当前页，从1开始 */
	private int currentPage = 1;

	/** 每页条数 */
	private int pageSize = 10;

	/** 总记录数 */
	private int count;

	/** 当前页的记录 */
	private List<T> list;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return 总页数
	 */
	public int getPageCount() {
		// Ceiling division: count 25 with pageSize 10 gives (25+9)/10 = 3, and count 0 gives 0. A
		// pageSize of 0 throws ArithmeticException.
		return (count + pageSize - 1) / pageSize;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
