/*
 * Orders buddies by their stored first letter, with "@" before every letter and "#" after, and
 * derives that letter from a name.
 */
package com.altero.shop.activity.buddy;

import android.text.TextUtils;

import com.altero.shop.bean.BuddyBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BuddyBean> {

	@Override
	public int compare(BuddyBean arg0, BuddyBean arg1) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (arg0.getFirstletter().equals(arg1.getFirstletter())) {
			return 0;
		}
		// Example: "@" vs "B" gives -1, "#" vs "B" gives 1, and "A" vs "B" falls through to string
		// order.
		if (arg0.getFirstletter().equals("@")|| arg1.getFirstletter().equals("#")) {
			return -1;
		} else if (arg0.getFirstletter().equals("#")|| arg1.getFirstletter().equals("@")) {
			return 1;
		} else {
			return arg0.getFirstletter().compareTo(arg1.getFirstletter());
		}
	}

	/**
	 * 名字首字的拼音首字母（大写），英文名取首字母，其余为 "#"
	 */
	static String firstLetter(String name) {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		// pinyin4j returns null for a non-Chinese character, so a Latin name uses its own first
		// character, and a digit or symbol ends as "#".
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
		String letter = (pinyin != null && pinyin.length > 0 ? pinyin[0] : name).substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
