/*
 * Keeps per-thread read/write routing state: a write flag and the data source in use. The
 * interceptor sets it and clears it around each intercepted call.
 */
package com.privilia.framework.readwritesplitting;

import javax.sql.DataSource;

public class ReadWriteContext {
	private static final ThreadLocal<Object> CONTENT_HOLDER = new ThreadLocal<Object>();
	
	private static final ThreadLocal<DataSource> CURRENT_DATASOURCE = new ThreadLocal<DataSource>();

	/**
	 * Checked by identity, so isWritten is true only after setWritten, and false for null.
	 */
	private static final Object WRITTEN_SIGN = new Object();
	
	protected static void setWritten() {
		CONTENT_HOLDER.set(WRITTEN_SIGN);
	}
	
	protected static boolean isWritten() {
		return WRITTEN_SIGN == CONTENT_HOLDER.get();
	}
	
	protected static DataSource getDatasource() {
		return CURRENT_DATASOURCE.get();
	}
	
	protected static void setDatasource(DataSource dataSource) {
		CURRENT_DATASOURCE.set(dataSource);
	}
	
	/**
	 * This resets both values to null on the current thread only.
	 */
	protected static void release() {
		CONTENT_HOLDER.set(null);
		CURRENT_DATASOURCE.set(null);
	}
}
