/*
 * Checks strings against fixed regular expressions (numbers, phones, mail, IDs, IPs, amounts),
 * each funnelled through validate, which returns false for null input. formatValidate picks the
 * amount pattern from a module flag. replaceBackSpaceWithDelim rewrites whitespace with a
 * delimiter instead of testing.
 */
package com.obdenix.sirm.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class ValidateUtil {

	/**
	 * 去除字符串中包含的空格、回车、换行符、tab使用deilm替换
	 * 
	 * @param str
	 * @param delim
	 */
	public static String replaceBackSpaceWithDelim(String str, String delim) {
		if (StringUtil.isStrEmpty(str)) {
			return "";
		}

		// The three alternatives cover leading whitespace, any inner run, and trailing whitespace,
		// so each run becomes one delim rather than one per character.
		String regex = "(^\\s*)|(\\s+)|(\\s*$)";
		Pattern pt = Pattern.compile(regex);
		Matcher mc = pt.matcher(str);
		return mc.replaceAll(delim);
	}

	public static boolean positiveIntegerValidate(String s) {
		// Leading digit must be 1-9, so "0" and "012" are rejected as well.
		String strPattern = "^[1-9][0-9]*$"; // 不会匹配 +2

		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验电话号码联系方式
	// ///////////////////////
	public static boolean phoneValidate(String s) {
		// Optional plus, one to three digits, an optional space, then groups of an optional hyphen
		// and digits or spaces; "+86 10-1234" passes.
		String strPattern = "^[+]{0,1}(\\d){1,3}[ ]?([-]?((\\d)|[ ]){1,12})+$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验手机号码联系方式
	// ///////////////////////
	public static boolean mobileValidate(String s) {
		// Optional "(010)" or "010-" prefix, then 13 followed by nine digits, so the number itself
		// is eleven digits.
		String strPattern = "^((\\(\\d{2,3}\\))|(\\d{3}\\-))?13\\d{9}$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验日期是否满足：yyyy-MM-dd格式
	// ///////////////////////
	public static boolean dateValidate(String s) {
		// Only the shape is checked: month and day are one or two digits with no range, so 99 is
		// accepted for either.
		String strPattern = "^\\d{4}-\\d{1,2}-\\d{1,2}$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验邮箱地址
	// ///////////////////////
	public static boolean emailValidate(String s) {
		String strPattern = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验身份证
	// ///////////////////////
	public static boolean idCardValidate(String s) {
		// Fifteen digits, or eighteen characters whose last may be a letter.
		String strPattern = "^\\d{15}(\\d{2}[A-Za-z0-9])?$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验邮政编码
	// ///////////////////////
	public static boolean postcodeValidate(String s) {
		// Six digits with a non-zero first digit.
		String strPattern = "^[1-9]{1}\\d{5}$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////
	// 校验IP
	// ///////////////////////
	public static boolean ipsFormatValidate(String s) {
		// Each octet is 0-255 without leading zeros, so "01" or "256" in any position fails.
		String strPattern = "^(\\d{1}|[1-9]\\d{1}|1\\d{2}|2[0-4]\\d{1}|25[0-5])\\.(\\d{1}|[1-9]\\d{1}|1\\d{2}|2[0-4]\\d{1}|25[0-5])\\.(\\d{1}|[1-9]\\d{1}|1\\d{2}|2[0-4]\\d{1}|25[0-5])\\.(\\d{1}|[1-9]\\d{1}|1\\d{2}|2[0-4]\\d{1}|25[0-5])$";
		if (s.indexOf(";") == -1)
			return ValidateUtil.validate(s, strPattern);
		else {
			String[] ips = s.split(";");
			for (String ip : ips) {
				if (!ValidateUtil.validate(ip, strPattern))
					return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}
	}

	// ////////////////////
	// 校验中文
	// ////////////////
	public static boolean chinsesValidate(String s) {
		String strPattern = "^[\\u0391-\\uFFE5]+$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ////////////////////////////
	// 判断是否为中文英文或者数字
	// ///////////////////////////
	public static boolean chinsesEnValidate(String s) {
		String strPattern = "^[A-Za-z0-9_\\u0391-\\uffe5]+$";
		return ValidateUtil.validate(s, strPattern);
	}
	public static boolean sixTargetNameValidate(String s) {
		// Same set as chinsesEnValidate plus the characters "(", ":" and ")".
		String strPattern = "^[A-Za-z0-9_\\u0391-\\uffe5(:)]+$";
		return ValidateUtil.validate(s, strPattern);
	}
	// ///////////////////////////
	// 只包含英文，不包含数字
	// ///////////////////////////
	public static boolean englishValidate(String s) {
		String strPattern = "^[A-Za-z]+$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////////
	// 只包含数字 ，可能包括0
	// ///////////////////////////
	public static boolean numberValidate(String s) {
		String strPattern = "^[0-9]+$";
		return ValidateUtil.validate(s, strPattern);
	}
	// ///////////////////////////
	// 只包含数字 ，不以0开头
	// ///////////////////////////
	public static boolean numberValidate1(String s) {
		String strPattern = "^[1-9][0-9]*$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////////
	// 校验整数
	// ///////////////////////////
	public static boolean integerValidate(String s) {
		String strPattern = "^[-\\+]?\\d+$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////////
	// 校验小数
	// ///////////////////////////
	public static boolean doubleValidate(String s) {
		// A bare trailing point fails: "1." is rejected, "1.5" and "-2" pass.
		String strPattern = "^[-\\+]?\\d+(\\.\\d+)?$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////////
	// 校验字符串是否仅包含0-9 A-Z a-z 三种字符
	// ///////////////////////////
	public static boolean numberOrLetterValidate(String s) {
		String strPattern = "^[0-9a-zA-Z]+$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ///////////////////////////
	// 校验字符串是否为3位，仅包含0-9 A-Z a-z 三种字符
	// ///////////////////////////
	public static boolean distributorcodeValidate(String s) {
		// Exactly three letters or digits, no more and no fewer.
		String strPattern = "^[0-9a-zA-Z]{3}$";
		return ValidateUtil.validate(s, strPattern);
	}

	// ////////
	// 校验金额
	// ////////
	public static boolean formatValidate(String s, String flag) {// flag 用于区分不同的模块
		// An unrecognised flag leaves the pattern null, so a non-null s makes Pattern.compile
		// throw NullPointerException; a null flag throws at the first equals.
		String strPattern = null;
		if (flag.equals("gift")) {
			// Up to eight integer digits and up to two decimals, so "12345678.99" passes and
			// "123456789" fails.
			strPattern = "^(\\d){1,8}(\\.\\d{1,2})?$";
		} else if (flag.equals("activityTarget")) {
			strPattern = "^(\\d){1,3}(\\.\\d{1,2})?$";
		} else if (flag.equals("product")) {
			strPattern = "^(\\d){1,3}(\\.\\d{1,4})?$";
		} else if (flag.equals("prm") || flag.equals("activityTargetProp")) {
			strPattern = "^(\\d){1,10}(\\.\\d{1,2})?$";
		} else if (flag.equals("activity") || flag.equals("callReport") || flag.equals("project")
				|| flag.equals("proSale") || flag.equals("summary") || flag.equals("saleTarget")) {
			strPattern = "^(\\d){1,14}(\\.\\d{1,2})?$";
		} else if (flag.equals("invdur") || flag.equals("invret") || flag.equals("invbat")) {
			strPattern = "^(\\d){1,3}(\\.\\d{1,2})?$";
		}
		return ValidateUtil.validate(s, strPattern);
	}

	/**
	 * Compiles the pattern on every call.
	 */
	private static boolean validate(String s, String strPattern) {
		if (s == null)
			return Boolean.FALSE;
		Pattern pattern = Pattern.compile(strPattern);
		Matcher mat = pattern.matcher(s);
		// find acts as a whole-string match here because every pattern passed in starts with ^ and
		// ends with $.
		if (!mat.find()) {
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}
}
