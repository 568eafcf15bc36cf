/*
 * Generates random codes of a given length from one of five alphabets, drawing characters with a
 * shared SecureRandom.
 */
package com.privilia.framework.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机码生成
 */
public class RandomCodeUtils {

	private static final String DIGITS = "0123456789";

	private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";

	private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Shared by all calls; each character is drawn independently.
	 */
	private static final Random RANDOM = new SecureRandom();

	/**
	 * 生成随机码
	 * 
	 * @param type
	 *            1 数字，2 小写字母，3 大写字母，4 字母，5 字母和数字
	 * @param length
	 *            长度
	 * @return 随机码
	 */
	public static String create(short type, int length) {
		String chars;
		// For example, type 5 uses 62 characters and type 4 uses 52; any other type throws.
		switch (type) {
		case 1:
			chars = DIGITS;
			break;
		case 2:
			chars = LOWER;
			break;
		case 3:
			chars = UPPER;
			break;
		case 4:
			chars = LOWER + UPPER;
			break;
		case 5:
			chars = LOWER + UPPER + DIGITS;
			break;
		default:
			throw new IllegalArgumentException("unknown type : " + type);
		}
		// A length of 0 returns an empty string, while a negative length throws from the
		// StringBuilder constructor.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Picks each index uniformly in 0 to chars.length() - 1.
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
