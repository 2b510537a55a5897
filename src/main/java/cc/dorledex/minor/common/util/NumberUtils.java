/*
 * Parses a string to double, returning 0.0 for null or unparsable input.
 */
package cc.dorledex.minor.common.util;

public class NumberUtils {
	/**
	 * 将字符串转换为双精度浮点数，不抛异常，失败时返回0
	 */
	public static double parseDoubleSafe(String str) {
		double d = 0.0;
		try {
			d = Double.valueOf(str);
		} catch (Exception e) {
		}
		return d;
	}

}
