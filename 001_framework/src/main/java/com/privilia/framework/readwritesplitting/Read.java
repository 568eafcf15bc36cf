/*
 * Runtime marker that keeps an intercepted method from being flagged as a write.
 */
package com.privilia.framework.readwritesplitting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Read {

}
