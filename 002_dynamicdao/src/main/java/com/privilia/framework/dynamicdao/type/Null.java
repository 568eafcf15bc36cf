/*
 * Marker class used only through its Class object, Null.class.
 */
package com.privilia.framework.dynamicdao.type;

/**
 * 表示未指定实体类的标记类型。
 *
 */
public final class Null {

	/**
	 * Private so it is never instantiated.
	 */
	private Null() {
	}
}
