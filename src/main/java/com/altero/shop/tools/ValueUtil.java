/*
 * Stateless static helpers that turn raw data into display values and back. They map friend
 * relation types to a label, color and background, join and split comma-separated id and name
 * lists, and format timestamps and amounts in hundredths. They also size image views to a photo's
 * aspect ratio, build image URLs from file names and reduce area codes to city ids. The
 * relation-type helpers group types the same way (1 and 3 together), so callers can use them side
 * by side for one button.
 */
package com.altero.shop.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.altero.shop.R;
import com.altero.shop.bean.NameIDBean;
import com.altero.shop.bean.TopicBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValueUtil {

	public static final int SEX_NONE = 0;
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;
	
	/**
	 * Each id comes as an int and String pair with the same value so callers can compare either
	 * form; "-1" is also the value getSexString labels separately.
	 */
	public static final int EMPTY_ID_INT = 0;
	public static final String EMPTY_ID = "0";

	public static final int UNLIMIT_ID_INT = -1;
	public static final String UNLIMIT_ID = "-1";

	/**
	 * 根据好友关系类型返回文字颜色
	 */
	public static int getRelationTypeColor(Context context, int type) {
		// Types 1 and 3 get the gray color; every other value, including unknown ones, keeps this
		// dark blue default.
		int color = context.getResources().getColor(R.color.blue_dark_color);
		switch (type) {
		case 1:
		case 3: // 删除好友
			color = context.getResources().getColor(R.color.text_gray_color);
			break;
		}
		return color;
	}

	/**
	 * 根据好友关系类型返回文字
	 */
	public static String getRelationTypeString(int type) {
		// Types 1 and 3 share one label, and any value other than 1 and 3 gets the same label as
		// 2.
		String name = "+ 好友";
		switch (type) {
		case 1:
			name = "删除好友";
			break;
		case 2:
			name = "+ 好友";
			break;
		
		case 3:
			name = "删除好友";
			break;
		}
		return name;
	}

	/**
	 * 根据好友关系类型返回文字背景
	 */
	public static int getRelationTypeDrawable(int type) {
		// This starting value never survives: 1 and 3 set orange again, and the default branch
		// sends 2 and every other value to green.
		int drawable = R.drawable.orange_round_background;
		switch (type) {
		case 1:
		case 3: // 删除好友
			drawable = R.drawable.orange_round_background;
			break;
		
		case 2:
		default:
			drawable = R.drawable.green_round_background;
			break;
		}
		return drawable;
	}

	/**
	 * Joins names with a full-width comma and no trailing separator, so names A, B, C give
	 * "A，B，C"; an empty list gives "", and the list must not be null.
	 */
	public static String getNamesFromNameIDBeanList(List<NameIDBean> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).getName());
			if (i != list.size() - 1)
				sb.append("，");
		}
		return sb.toString();
	}

	/**
	 * Same join with an ASCII comma, so the result can be split back by StringToArrayList.
	 */
	public static String getIdsFromNameIDBeanList(List<NameIDBean> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).getId());
			if (i != list.size() - 1)
				sb.append(",");
		}
		return sb.toString();
	}

	public static List<String> getIdListFromNameIDBeanList(List<NameIDBean> list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.get(i).getId());
		}
		return ids;
	}

	/**
	 * Null gives an empty list and empty pieces are dropped, so "1,,2," yields [1, 2].
	 */
	public static List<String> StringToArrayList(String s) {
		List<String> arralists = new ArrayList<String>();
		if (s != null) {
			String split[] = s.split("\\,");
			for (int i = 0; i < split.length; i++) {
				if (!split[i].equals(""))
					arralists.add(split[i]);
			}
		}
		return arralists;
	}

	public static String ArrayListToString(List<String> arrlists) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrlists.size(); i++) {
			sb.append(arrlists.get(i));
			if (i != arrlists.size() - 1)
				sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Parses in the device's default time zone; a string in any other layout makes parse throw,
	 * which callers must handle.
	 */
	public static long getTimeLong(String timeStr) throws Exception {
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return s.parse(timeStr).getTime();
	}

	private final static int MINUTE = 60;
	private final static int HOUR = 60 * 60;
	/**
	 * DAY is in seconds, matching the second-based differences computed below.
	 */
	private final static int DAY = 24 * 60 * 60;

	public static String getTimeStringFromNow(long from) {
		return getTimeStringFromNow(from, false);
	}

	/**
	 * from is in seconds since the epoch unless isTimeMillis is true; either way the elapsed time
	 * is reduced to seconds. Elapsed 90000 seconds exceeds DAY and prints yyyy-MM-dd, while 3600
	 * seconds prints only HH:mm. A future time gives a negative difference and so also prints
	 * HH:mm.
	 */
	public static String getTimeStringFromNow(long from, boolean isTimeMillis) {
		String time;
		long current;
		if (isTimeMillis) {
			current = System.currentTimeMillis() - from;
			current = current / 1000;
		} else {
			long currentTime = System.currentTimeMillis();
			current = currentTime / 1000 - from;
		}
		if (current > DAY) {
			if (isTimeMillis) {
				time = getSimpleDate(new Date(from));
			} else {
				time = getSimpleDate(new Date(from * 1000));
			}
		} else {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			if (isTimeMillis) {
				time = format.format(new Date(from));
			} else {
				time = format.format(new Date(from * 1000));
			}
		}
		return time;
	}


	/**
	 * endTime is in milliseconds. More than a day left returns whole days truncated, so 216000
	 * seconds gives "2"; a day or less, or an end already passed, returns "1".
	 */
	public static String getTimeStringFromEndTime(long endTime) {
		long current = (endTime - System.currentTimeMillis()) / 1000;
		if (current > DAY)
			return (current / (DAY)) + "";
		return "1";
	}

	public static String getSimpleDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	/**
	 * The literal sits on the left of equals, so null falls through to the default label like any
	 * unrecognised value.
	 */
	public static String getSexString(String sex) {
		String sexStr;
		sexStr = "未填";
		if ("-1".equals(sex)) {
			sexStr = "不限";
		} else if ("1".equals(sex)) {
			sexStr = "男";
		} else if ("2".equals(sex)) {
			sexStr = "女";
		}
		return sexStr;
	}

	/**
	 * Only the two concrete sexes are offered; the "-1" unlimited value is not in this list.
	 */
	public static List<NameIDBean> getSexTypeList() {
		List<NameIDBean> list = new ArrayList<NameIDBean>();
		list.add(new NameIDBean("1", "男"));
		list.add(new NameIDBean("2", "女"));
		return list;
	}

	/**
	 * Fits the view so the photo's longer side is maxSize while keeping its aspect ratio. Zero
	 * dimensions are first overwritten with maxSize on the bean itself, which also keeps the
	 * divisions below off zero.
	 */
	public static void resetLayoutParams(Context context, View img, TopicBean t) {
		int maxSize = (int) context.getResources().getDimension(R.dimen.max_photo_width);
		int minSize = (int) context.getResources().getDimension(R.dimen.min_photo_width);

		if (t.getPhotoOriginalHeight() == 0)
			t.setPhotoOriginalHeight(maxSize);
		if (t.getPhotoOriginalWidth() == 0)
			t.setPhotoOriginalWidth(maxSize);
		if (t.getPhotoOriginalHeight() < t.getPhotoOriginalWidth()) {
			img.getLayoutParams().width = maxSize;
			// Wider than tall: with maxSize 300 and a 600x400 photo, width becomes 300 and height
			// 300*400/600 = 200, with integer division truncating.
			img.getLayoutParams().height = (img.getLayoutParams().width * t.getPhotoOriginalHeight())
					/ t.getPhotoOriginalWidth();

		} else {
			img.getLayoutParams().height = maxSize;
			// Tall or square: height is maxSize and width is scaled, then raised to minSize so
			// very narrow photos stay visible.
			img.getLayoutParams().width = (img.getLayoutParams().height * t.getPhotoOriginalWidth())
					/ t.getPhotoOriginalHeight();
			if (img.getLayoutParams().width < minSize)
				img.getLayoutParams().width = minSize;
		}
	}

	/**
	 * Returns 0 for null or non-numeric input after printing the stack trace, so a failure cannot
	 * be told apart from a real "0".
	 */
	public static int getIntFromStringWithCatch(String value) {
		int a = 0;
		try {
			a = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return a;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results: 10.3 dp at density 2.0 gives
		// 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getQiniuUrlByFileName(String fileName, boolean isSmall) {
		// Thumbnails get a fixed resize query appended; full-size images get nothing appended.
		String urlStr = isSmall ? "?imageView2/1/w/240/h/240" : "";
		return getQiniuUrlWithParams(fileName, urlStr);
	}

	public static String getQiniuUrlWithParams(String fileName, String params) {
		// Null, empty and values already starting with "http" are returned unchanged; only bare
		// file names get the base address and the optional params.
		if (fileName == null || fileName.startsWith("http") || fileName.equals("")) {
			return fileName;
		} else {
			return "http://images.example/" + fileName + (params == null ? "" : params);
		}
	}

	/**
	 * money is in hundredths: 1500 gives "15" with no decimal part, 1250 gives "12.5" and 1234
	 * gives "12.34".
	 */
	public static String findMoneyString(int money) {
		float total = money / 100f;
		if (total == (int) total) {
			return (int) total + "";
		} else {
			// 四舍五入
			total = (float) ((Math.round(total * 100f)) / 100d);
			return total + "";
		}
	}

	/**
	 * Any unparseable value, null included, is treated as 0 and prints "0".
	 */
	public static String findMoneyString(String money) {
		int moneyInt = 0;
		try {
			moneyInt = Integer.parseInt(money);
		} catch (Exception e) {
		}
		return findMoneyString(moneyInt);
	}

	/**
	 * Null or empty input returns a fixed default id. Codes starting with one of the four listed
	 * prefixes keep two digits, so "110105" becomes "110000"; any other code keeps four, so
	 * "320105" becomes "320100", which needs at least four characters.
	 */
	public static String findCityIdByAdCode(String adcode) {
		String cityId;
		if (TextUtils.isEmpty(adcode)) {
			cityId = "420600"; // 默认城市
		} else {
			if (adcode.startsWith("11") || adcode.startsWith("12") || adcode.startsWith("31") || adcode.startsWith("50")) // 直辖市[北京.天津.上海.重庆]
																															
				cityId = adcode.substring(0, 2) + "0000";
			else {
				cityId = adcode.substring(0, 4) + "00";
			}
		}
		return cityId;
	}


}
