/*
 * Builds LIKE patterns by adding % wildcards around a value, with each constant overriding
 * toMatchString.
 */
package com.privilia.framework.dynamicdao.type;

/**
 * like查询的匹配方式，决定在值的哪一侧加上%。
 *
 */
public enum MatchMode {

	/** 完全匹配 */
	EXACT {
		@Override
		public String toMatchString(String value) {
			return value;
		}
	},

	/** 以值开头 */
	START {
		@Override
		public String toMatchString(String value) {
			// For example, "abc" becomes "abc%".
			return value + '%';
		}
	},

	/** 以值结尾 */
	END {
		@Override
		public String toMatchString(String value) {
			// For example, "abc" becomes "%abc".
			return '%' + value;
		}
	},

	/** 包含值 */
	ANYWHERE {
		@Override
		public String toMatchString(String value) {
			// For example, "abc" becomes "%abc%".
			return '%' + value + '%';
		}
	};

	/**
	 * 按匹配方式在值两侧加上%
	 * 
	 * @param value
	 *            值
	 * @return like的匹配串
	 */
	public abstract String toMatchString(String value);
}
