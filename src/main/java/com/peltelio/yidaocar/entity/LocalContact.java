/*
 * Holds one phone-book contact and derives grouping and sorting strings from its sortKey.
 * getSortKey picks one of three forms by SortKeyType: a single uppercase initial or "#", initials
 * taken from sortKey for each character of displayName, or sortKey unchanged. compareTo orders
 * contacts only by the HEAD_CHAT form, using the default-locale Collator.
 */
package com.peltelio.yidaocar.entity;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.text.Collator;

/**
 * [说明]： 手机通讯录内容 <br>
 */
public class LocalContact implements Comparable<LocalContact> {

	/**
	 * [说明]：返回内容的排序字段类型 <br>
	 * [使用]：getSortKey()时使用 <br>
	 */
	public enum SortKeyType {
		HEAD_CHAT, ALL_HEAD_CHAT, RAW
	};

	/**
	 * [说明]：同步类型 <br>
	 */
	public enum SyncType {
		ALL, ADD, UPDATE, DELETE
	};

	public long uid;
	// 显示名称
	public String displayName;
	// 显示数字
	public String mobile;
	// 过滤后获取的的数字
	public String filterMobile;

	public String sortKey;

	public boolean isFriend;

	/**
	 * Starts as ALL until a caller sets another SyncType.
	 */
	public SyncType type = SyncType.ALL;

	private SpannableStringBuilder highLightDisplayName;

	private SpannableStringBuilder highLightDisplayNumber;

	/**
	 * [方法的说明]：通过SortKeyType来获取相应的内容 <br>
	 */
	public String getSortKey(SortKeyType type) {
		String ret = null;
		switch (type) {
		case HEAD_CHAT:
			// Null or empty sortKey, or a first character that is not a letter, gives "#"; for
			// example "3abc" gives "#" and "zhang" gives "Z".
			if (TextUtils.isEmpty(sortKey)) {
				ret = "#";
			} else {
				char c = Character.toUpperCase(sortKey.charAt(0));
				if (Character.isLetter(c)) {
					ret = String.valueOf(c);
				} else {
					ret = "#";
				}
			}
			break;
		case ALL_HEAD_CHAT:
			// Leaves ret null, so this case returns null.
			if (sortKey == null || TextUtils.isEmpty(displayName)) {
				break;
			}
			// Equal lengths return sortKey whole, with no initials extracted.
			if (sortKey.length() == displayName.length()) {
				ret = sortKey;
				break;
			}
			StringBuffer sb = new StringBuffer();
			String temp = sortKey;
			if (sortKey.indexOf(" ") != -1) {
				// Spaces are removed so the search below runs over letters only.
				temp = temp.replaceAll(" ", "");
			}
			try {
				String resultChar = null;
				resultChar = new String(temp);
				// 取每个显示字符在排序串中前面那段的首字母
				for (int i = 0; i < displayName.length(); i++) {
					char c = displayName.charAt(i);
					int index = resultChar.indexOf(c);
					if (index != -1) {
						String s = resultChar.substring(0, index);
						if (s.length() > 0) {
							sb.append(s.charAt(0));
						} else {
							sb.append(c);
						}
					}
					if (index < resultChar.length()) {
						resultChar = resultChar.substring(index + 1, resultChar.length());
					}
				}
			} catch (Exception e) {
			}
			// If the loop threw, the initials gathered before the exception are what is returned.
			ret = sb.toString();
			break;
		default:
			ret = sortKey;
			break;
		}

		return ret;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("phonenum=").append(mobile);
		sb.append(", filterMobile=").append(filterMobile);
		sb.append(", displayName=").append(displayName);
		sb.append(", sortkey=").append(sortKey);
		return sb.toString();
	}

	/**
	 * [函数的说明]： 判断是不是相等<br>
	 */
	public boolean isEqual(LocalContact obj) {
		// Null gives false; otherwise both mobile and displayName must match exactly.
		if (obj == null) {
			return false;
		}
		if (mobile.equals(obj.mobile)
				&& displayName.equals(obj.displayName)) {
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(LocalContact r) {
		int ret = 0;
		// Contacts with the same initial compare as 0, so their relative order is left to the
		// sorting algorithm.
		String key1 = getSortKey(SortKeyType.HEAD_CHAT);
		String key2 = r.getSortKey(SortKeyType.HEAD_CHAT);
		if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
			key1 = key1.substring(0, 1);
			key2 = key2.substring(0, 1);
			Collator cmp = Collator.getInstance();
			ret = cmp.compare(key1, key2);
		}
		return ret;
	}

}
