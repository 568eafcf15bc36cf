/*
 * Annotation-friendly lock mode enum that converts to Hibernate's LockMode by constant name.
 */
package com.privilia.framework.dynamicdao.type;

/**
 * 锁模式，与Hibernate的LockMode同名对应，NULL对应Hibernate的NONE。
 *
 */
public enum LockMode {
	NULL, NONE, READ, UPGRADE, UPGRADE_NOWAIT, UPGRADE_SKIPLOCKED, WRITE, FORCE, OPTIMISTIC, OPTIMISTIC_FORCE_INCREMENT, PESSIMISTIC_READ, PESSIMISTIC_WRITE, PESSIMISTIC_FORCE_INCREMENT;

	/**
	 * @return 对应的Hibernate锁模式
	 */
	public org.hibernate.LockMode toHibernateLockMode() {
		// NULL maps to NONE; other constants resolve by name, and valueOf throws
		// IllegalArgumentException for any name Hibernate lacks.
		return this == NULL ? org.hibernate.LockMode.NONE : org.hibernate.LockMode.valueOf(name());
	}
}
