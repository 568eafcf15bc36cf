/*
 * Holds a rendered report: header names, body cells indexed [row][column], and footer totals, as
 * filled by GridCreator.create. The list getters copy the arrays into new ArrayLists on every call
 * for callers that need lists. Each getter returns null when its array was never set, which
 * happens when the query found no rows or, for the footer, when no aggregate row was produced.
 */
package com.privilia.framework.report;

import java.util.ArrayList;
import java.util.List;

public class Table {

	/**
	 * 标题
	 */
	private String[] header;

	/**
	 * 内容
	 */
	private String[][] body;

	/**
	 * 合计
	 */
	private String[] footer;

	/**
	 * 获得标题
	 * 
	 * @return 标题
	 */
	public String[] getHeader() {
		return header;
	}

	/**
	 * 设置标题
	 * 
	 * @param header
	 *            标题
	 */
	public void setHeader(String[] header) {
		this.header = header;
	}

	/**
	 * 获得内容
	 * 
	 * @return 内容
	 */
	public String[][] getBody() {
		return body;
	}

	/**
	 * 设置内容
	 * 
	 * @param body
	 *            内容
	 */
	public void setBody(String[][] body) {
		this.body = body;
	}

	/**
	 * 获得合计
	 * 
	 * @return 合计
	 */
	public String[] getFooter() {
		return footer;
	}

	/**
	 * 设置合计
	 * 
	 * @param footer
	 *            合计
	 */
	public void setFooter(String[] footer) {
		this.footer = footer;
	}

	public List<String> getHeaderList() {
		if (header != null) {
			List<String> headerList = new ArrayList<String>();
			for (String aheader : header) {
				headerList.add(aheader);
			}
			return headerList;
		} else {
			return null;
		}
	}

	public List<String> getFooterList() {
		if (footer != null) {
			List<String> footerList = new ArrayList<String>();
			for (String aFooter : footer) {
				footerList.add(aFooter);
			}
			return footerList;
		} else {
			return null;
		}
	}

	public List<List<String>> getBodyList() {
		if (body != null) {
			List<List<String>> bodyList = new ArrayList<List<String>>();
			// Each row becomes its own list, which keeps the [row][column] order.
			for (String[] row : body) {
				List<String> cellList = new ArrayList<String>();
				for (String cell : row) {
					cellList.add(cell);
				}
				bodyList.add(cellList);
			}
			return bodyList;
		} else {
			return null;
		}

	}
}
