/*
 * Holds one Statistics per data source in a plain HashMap; getStatus() returns the map itself, so
 * callers read and fill it directly.
 */
package com.privilia.framework.loadbalance.router;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class DataSourceStatus {
	private Map<DataSource, Statistics> statusMap = new HashMap<DataSource, Statistics>();

	public Map<DataSource, Statistics> getStatus() {
		return statusMap;
	}
}
