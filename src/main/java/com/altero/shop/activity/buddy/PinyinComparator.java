package com.altero.shop.activity.buddy;

import com.altero.shop.bean.BuddyBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BuddyBean> {

	@Override
	public int compare(BuddyBean arg0, BuddyBean arg1) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (arg0.getFirstletter().equals(arg1.getFirstletter())) {
			return 0;
		}
		if (arg0.getFirstletter().equals("@")|| arg1.getFirstletter().equals("#")) {
			return -1;
		} else if (arg0.getFirstletter().equals("#")|| arg1.getFirstletter().equals("@")) {
			return 1;
		} else {
			return arg0.getFirstletter().compareTo(arg1.getFirstletter());
		}
	}

}
