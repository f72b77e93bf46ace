/*
 * Converts bytes to standard Base64 characters with '=' padding, and back again. The static block
 * builds a reverse table once, mapping each character to its 6-bit value, or to -1 for characters
 * that decode skips.
 */
package com.altero.shop.tools.deviceid;

public class BASE64 {
	private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="// 基本就是按照规则进行编码
			.toCharArray();
	/**
	 * Indexed by the low 8 bits of a char; '=' stays -1, so padding is skipped while decoding.
	 */
	private static byte[] codes = new byte[256];// 每个字节值都是直接作为新数组下标反查出6位值

	static {
		for (int i = 0; i < 256; ++i)
			codes[i] = -1;
		for (int i = 'A'; i <= 'Z'; ++i)
			codes[i] = (byte) (i - 'A');
		for (int i = 'a'; i <= 'z'; ++i)
			codes[i] = (byte) (i + 26 - 'a');
		for (int i = '0'; i <= '9'; ++i)
			codes[i] = (byte) (i + 52 - '0');
		codes['+'] = 62;
		codes['/'] = 63;
	}

	public static char[] encode(byte[] data) {
		// For example, 4 bytes give (4+2)/3*4 = 8 characters.
		char[] out = new char[((data.length + 2) / 3) * 4];// 每3个字节长度就会变成4个字节，不足4的倍数就补齐，如果刚好是4的倍数，就不用补齐了
		for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {// 每次以3个字节为单位进行操作，如果i处为新索引值，则每次循环后自增3
			boolean quad = false;
			boolean trial = false;
			int val = (0xFF & data[i]);
			val <<= 8;
			if ((i + 1) < data.length) {// 每次循环操作3个字节
				val |= (0xFF & data[i + 1]);
				trial = true;
			}
			val <<= 8;
			if ((i + 2) < data.length) {
				val |= (0xFF & data[i + 2]);
				quad = true;
			}
			// Index 0x40 is the '=' at the end of alphabet, so a final group of one byte ends in
			// "==" and a group of two bytes ends in "=".
			out[index + 3] = alphabet[(quad ? (val & 0x3F) : 0x40)];// 获取数据中6位对应的新值
			val >>= 6;
			out[index + 2] = alphabet[(trial ? (val & 0x3F) : 0x40)];
			val >>= 6;
			out[index + 1] = alphabet[val & 0x3F];
			val >>= 6;
			out[index + 0] = alphabet[val & 0x3F];
		}
		return out;
	}

	public static byte[] decode(char[] data) {
		// Three bytes per four characters, minus one per trailing '=': 8 characters ending in "=="
		// give 6 - 2 = 4 bytes.
		int len = ((data.length + 3) / 4) * 3;
		if (data.length > 0 && data[(data.length - 1)] == '=') {
			--len;// 补位数去掉才是真正位数
		}
		if ((data.length > 1) && (data[(data.length - 2)] == '='))
			--len;// 和下面对应数组实际大小匹配
		byte[] out = new byte[len];
		int shift = 0;
		int accum = 0;
		int index = 0;
		for (int ix = 0; ix < data.length; ++ix) {
			// Characters outside the table, such as '=' or line breaks, leave accum and shift
			// unchanged.
			int value = codes[(0xFF & data[ix])];
			if (value >= 0) {
				accum <<= 6;
				shift += 6;// 记录转化的新数组实际位数
				accum |= value;
				if (shift >= 8) {
					shift -= 8;
					out[(index++)] = (byte) ((accum >> shift) & 0xFF);// 取出8位对应的字节值
				}
			}
		}
		return out;
	}
}
