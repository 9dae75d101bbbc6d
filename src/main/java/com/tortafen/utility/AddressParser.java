/*
 * Normalises a free-form Taiwanese address into a compact search form. parseAddress unifies
 * spaces, 臺/台 and hyphens. It converts the 段 number to a Chinese numeral and the numerals before 號
 * to digits, then cuts everything after 號. The cut-off tail is scanned by extractRegionPrefix for
 * city, district, township or town names, and any found are put in front. cleanAddressText and,
 * optionally, replaceOldDistrictNames give the final string.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.naviking.std.R;

public class AddressParser {
	public static boolean containsRoadMarker(String input) {
		return (
			input.contains("段") ||
			input.contains("路") ||
			input.contains("街") ||
			input.contains("巷") ||
			input.contains("號")
		);
	}

	public static String parseAddress(
		Context context,
		String rawInput,
		final boolean keep1号,
		final boolean use舊行政區
	) {
		if (rawInput != null && rawInput.contains(" ")) {
			rawInput = rawInput.replace(" ", "");
		}
		String combined = AddressParser2.extractAddress(context, rawInput);

		StringBuilder builder;
		int markIndex;

		if (combined != null && combined.contains("　")) {
			combined = combined.replace("　", "");
		}
		if (combined.contains("臺")) {
			combined = combined.replace("臺", "台");
		}
		if (combined.contains("-")) {
			combined =  combined.replace("-", "之");
		}

		builder = new StringBuilder(combined);
		String dueto = "";
		// Only the single character before the last 段 is checked, and only digits 1 to 9 (codes 49
		// to 57) are converted. For example, 中山路3段 has 段 at index 4, so '3' becomes 三. One digit
		// becomes one character, so builder keeps the length of combined and later builder indexes
		// can be used on combined.
		markIndex = builder.lastIndexOf("段");
		if (markIndex > 1) {
			String numberPart = builder.substring(
				markIndex - 1,
				markIndex
			);
			if (
				numberPart.charAt(0) < 58 &&
				numberPart.charAt(0) > 48
			) {
				int num = Integer.valueOf(numberPart);
				String chineseNum = toChineseNumeral(num);
				builder.replace(
					markIndex - 1,
					markIndex,
					chineseNum
				);
			}
		}

		// If 號 is not the last character, builder is cut right after it and the tail goes to
		// hasFloor, narrowed to what follows the last 樓 when there is one. For example, 中山路5號3樓之1
		// gives builder 中山路5號 and hasFloor 之1.
		if (
			(markIndex = builder.lastIndexOf("號")) >= 0
		) {
			String hasFloor = "";
			if (markIndex < (builder.length()-1) && combined.contains("樓")) {

					builder = builder.delete(markIndex + 1, builder.length());
					hasFloor = combined.substring(
						markIndex + 1,
						combined.length()
					);
					if (combined.contains("樓")) {
						hasFloor = combined.substring(
							combined.lastIndexOf("樓") + 1,
							combined.length()
						);
					}
			} else if ((markIndex < (builder.length()-1)) ){                 //處理XX號x樓，X之X號...後面的問題
				builder = builder.delete(markIndex + 1, builder.length());
				hasFloor = combined.substring(
						markIndex + 1,
						combined.length()
				);
			}

			// Walks left from the character before 號, turning 一 to 九 into ASCII digits. Any other
			// character sets i to 0 so the decrement ends the loop. 二三號 becomes 23號, but 二十號 stops
			// at 十 and stays unchanged.
			for (int i = markIndex - 1; i >= 0; --i) {
				switch (builder.charAt(i)) {
					case '四':
						builder.setCharAt(i, '4');
						break;
					case '一':
						builder.setCharAt(i, '1');
						break;
					case '二':
						builder.setCharAt(i, '2');
						break;
					case '三':
						builder.setCharAt(i, '3');
						break;
					case '五':
						builder.setCharAt(i, '5');
						break;
					case '六':
						builder.setCharAt(i, '6');
						break;
					case '七':
						builder.setCharAt(i, '7');
						break;
					case '八':
						builder.setCharAt(i, '8');
						break;
					case '九':
						builder.setCharAt(i, '9');
						break;
					default:
						i = 0;
						break;
				}
			}
			dueto = hasFloor;
		} else if (keep1号) {
			builder.append("1號");
		}


		// dueto is empty when there was no 號, which makes the region prefix empty.
		String district = extractRegionPrefix(context, dueto);


		// With use舊行政區, leading digits are stripped from the address part and legacy names are
		// replaced after cleaning.
		return use舊行政區 ? replaceOldDistrictNames(context, cleanAddressText(district + stripLeadingHouseNumber(builder.toString()))) :
			cleanAddressText(district + builder.toString());
	}


	/**
	 * Removes commas (half- and full-width), spaces, every ASCII letter and the listed
	 * punctuation, then drops digits placed before the first 路 or 街.
	 */
	public static String cleanAddressText(String raw) {
		String replaced = raw.replace(",", "");
		replaced = replaced.replace("，", "");
		replaced = replaced.replace(" ", "");

		String[] forbidden = {
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w","x","y","z",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W","X","Y","Z",
			"/", ",", "\\", ":", ".", "=", "*", "?", "&"
		};
		for (String bad : forbidden) {
			replaced = replaced.replace(bad, "");
		}
		replaced = stripDigitsBeforeRoad(replaced);

		return replaced;
	}

	/**
	 * Builds the numeral from value/10 and value%10: 23 gives 二十 plus 三, 10 gives 十. A zero units
	 * digit adds nothing, so 0 returns an empty string; from 100 up only the units numeral is
	 * kept.
	 */
	public static String toChineseNumeral(int value) {
		String tensPart = "";
		switch (value / 10) {
			case 1:
				tensPart = "十";
				break;
			case 2:
				tensPart = "二十";
				break;
			case 3:
				tensPart = "三十";
				break;
			case 4:
				tensPart = "四十";
				break;
			case 5:
				tensPart = "五十";
				break;
			case 6:
				tensPart = "六十";
				break;
			case 7:
				tensPart = "七十";
				break;
			case 8:
				tensPart = "八十";
				break;
			case 9:
				tensPart = "九十";
				break;
		}
		int remainder = value % 10;
		switch (remainder) {
			case 1:
				tensPart = tensPart + "一";
				break;
			case 2:
				tensPart = tensPart + "二";
				break;
			case 3:
				tensPart = tensPart + "三";
				break;
			case 4:
				tensPart = tensPart + "四";
				break;
			case 5:
				tensPart = tensPart + "五";
				break;
			case 6:
				tensPart = tensPart + "六";
				break;
			case 7:
				tensPart = tensPart + "七";
				break;
			case 8:
				tensPart = tensPart + "八";
				break;
			case 9:
				tensPart = tensPart + "九";
				break;
		}
		return tensPart;
	}

	/**
	 * Grows a prefix while Integer.parseInt accepts it and returns the rest, so 12中山路 gives 中山路.
	 * If the first non-digit is 號, as in 12號, the whole string is returned so a bare house number
	 * survives.
	 */
	public static String stripLeadingHouseNumber(String addr) {
		int length = addr.length();
		int i = 0;
		while (i < length) {
			int idx = i + 1;
			String sub = addr.substring(0, idx);
			try{
				Integer.parseInt(sub);
				i = idx;
			} catch (NumberFormatException ex) {
				break;
			}
		}
		if (addr.indexOf("號") == i) {
			i=0;
		}
		return addr.substring(i, length);
	}


	/**
	 * Splits at the earlier of the first 路 and first 街 (a marker at index 0 does not count) and
	 * removes ASCII digits only before it. For example, 12中山路5號 gives 中山路5號. Without a marker the
	 * input is returned unchanged.
	 */
	public static String stripDigitsBeforeRoad(String raw) {
		String head = "";
		String tail = raw;
		String digitsOnly = "";
		int idxLu = raw.indexOf("路");
		int idxJie = raw.indexOf("街");
		if ((idxLu > 0) || (idxJie > 0)) {
			if ((idxLu > 0) && (idxJie > 0)) {
				int splitIndex = (idxLu > idxJie) ? idxJie : idxLu;
				head = raw.substring(0, splitIndex);
				tail = raw.substring(splitIndex, raw.length());
			} else if (idxLu > 0) {
				head = raw.substring(0, idxLu);
				tail = raw.substring(idxLu, raw.length());
			} else {
				head = raw.substring(0, idxJie);
				tail = raw.substring(idxJie, raw.length());
			}
		}
		String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
		for (String d : digits) {
			head = head.replace(d, digitsOnly);
		}
		return head + tail;
	}


	/**
	 * Takes the two characters before the first 縣, 市, 區, 鄉 and 鎮 plus the marker, in the order
	 * city/county, district, township, town. For 區 and 鄉 a start of 1 is widened to 0, keeping a
	 * three-character name. For example, in 台北市大安區, 市 at 2 gives 台北市 and 區 at 5 gives 大安區.
	 */
	public static String extractRegionPrefix(Context context, String addr) {
		String result = "";
		String cityStr = "";
		String townStr = "";
		String villageStr = "";
		String districtStr = "";
		if (addr.length() == 0) {
			return "";
		}
		addr = addr.replace(",", "");
		addr = addr.replace("\n", "");
		addr = addr.replace("\r", "");
		addr = addr.replace(" ", "");
		if (isAddressLike(addr)) {
			int pos = addr.indexOf("縣");
			if (pos >= 2) {
				cityStr = cityStr + addr.substring(pos - 2, pos + 1);
			}
			pos = addr.indexOf("市");
			if (pos >= 2) {
				cityStr = cityStr + addr.substring(pos - 2, pos + 1);
			}
			pos = addr.indexOf("鄉");
			if (pos >= 2) {
				int start = pos - 2;
				if (start == 1) {
					start = 0;
				}
				villageStr = addr.substring(start, pos + 1);
			}
			pos = addr.indexOf("區");
			if (pos >= 2) {
				int start = pos - 2;
				if (start == 1) {
					start = 0;
				}
				districtStr = addr.substring(start, pos + 1);
			}
			pos = addr.indexOf("鎮");
			if (pos >= 2) {
				townStr = addr.substring(pos - 2, pos + 1);
			}
		}
		result = cityStr + districtStr + villageStr + townStr;
		return result;
	}

	/**
	 * Rejects lengths below 3 and exactly 4. It accepts length 6 or more, a 5 to 7 character text
	 * ending in 區, 鄉, 鎮 or 市, or a 3-character name ending in 市 or 縣; so 大安區 is rejected and 台北市
	 * accepted.
	 */
	public static boolean isAddressLike(String input) {
		int length = input.length();
		if (length == 4) return false;
		if (length < 3) return false;

		boolean endsLikeDistrict = endsWithDivisionSuffix(input);
		boolean isCityOrCounty = isCityOrCountyName(input);

		return (endsLikeDistrict || length >= 6 || isCityOrCounty);
	}

	public static boolean endsWithDivisionSuffix(String input) {
		int len = input.length();
		if (len == 5 || len == 6 || len == 7) {
			String[] suffixes = { "區", "鄉", "鎮", "市" };
			for (String suffix : suffixes) {
				if (input.endsWith(suffix)) return true;
			}
		}
		return false;
	}

	public static boolean isCityOrCountyName(String input) {
		int len = input.length();
		if (len != 3) return false;

		return input.endsWith("市") || input.endsWith("縣");
	}

	//從資源檔比較舊行政區後，取代回新行政區
	public static String replaceOldDistrictNames(
		Context context,
		String input
	) {
		if (input.length() < 3) {
			return input;
		}
		String result = input;
		boolean hasReplaced = false;
		boolean hasSpecialCase = false;
		String[] old_city = context.getResources().getStringArray(
			R.array.five_city_old
		);
		String[] new_city = context.getResources().getStringArray(
			R.array.five_city_new
		);
		// The first three characters are the lookup key, and five_city_new must stay parallel to
		// five_city_old. 三民鄉 (when the match is the fourth new name) and 桃園縣平鎮市 are replaced whole
		// and skip the general step below.
		String oldName = input.substring(0, 3);
		String newName = "";
		try {
			for (int i = 0; i < old_city.length; i++) {
				if (old_city[i].equals(oldName)) {
					newName = new_city[i];
					if (
						newName.equals(new_city[3]) &&
						input.contains("三民鄉")
					) {
						result = input.replace(
							"三民鄉",
							"那瑪夏區"
						);
						hasSpecialCase = true;
					} else if (input.contains("桃園縣平鎮市")) {
						result = input.replace(
							"桃園縣平鎮市",
							"桃園市平鎮區"
						);
						hasSpecialCase = true;
					}
					hasReplaced = true;
					break;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException err) {
			// Array or null failures are only logged; result keeps what was set before.
			err.printStackTrace();
		}
		catch (NullPointerException err) {
			err.printStackTrace();
		}
		// 特例已直接取代，其餘情況才需要替換舊區名與縣市名
		if (hasReplaced && !hasSpecialCase) {
			// Every old_zone string becomes 區, then the old city name becomes the new one; a
			// failure returns the partly replaced text.
			try {
				String[] old_zone = context.getResources().getStringArray(
					R.array.old_zone
				);
				for (String old : old_zone) {
					result = result.replace(old, "區");
				}
				result = result.replace(oldName, newName);
			}
			catch (Exception e_2) {
				e_2.printStackTrace();
			}
		}
		return result;
	}
}
