/*
 * Pauses the calling thread for a number of milliseconds or seconds, either by sleeping or by
 * timed waiting on a supplied object, whose notify can end the pause early.
 */
package com.privilia.framework.loadbalance.utils;

public class ThreadUtils {

	public static void millis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {

		}
	}

	public static void second(int second) {
		try {
			Thread.sleep(second * 1000);
		} catch (InterruptedException e) {

		}
	}

	public static void millis(int millis, Object wait) {
		// Object.wait requires holding the object's monitor, which is released during the wait.
		synchronized (wait) {
			try {
				wait.wait(millis);
			} catch (InterruptedException e) {
				
			}
		}
	}

	public static void second(int second, Object wait) {
		synchronized (wait) {
			try {
				wait.wait(second * 1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
