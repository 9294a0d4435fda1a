/*
 * Transliterates Chinese text one char at a time with pinyin4j, in lower case, without tone marks
 * and with ü written as v. Both public methods go through convert and differ only in whether each
 * reading is kept whole or cut to its first letter.
 */
package com.renralin.android.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese characters, in lower case; other characters pass through.
 */
public class PingYinUtil {

	/**
	 * The initial of each character's pinyin, e.g. "皮炎" gives "py".
	 */
	public static String converterToFirstSpell(String text) {
		return convert(text, true);
	}

	/**
	 * The full pinyin, e.g. "皮炎" gives "piyan".
	 */
	public static String getPingYin(String text) {
		return convert(text, false);
	}

	private static String convert(String text, boolean initials) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// text must not be null.
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A char with no reading, or a format exception, appends the char itself: "A皮" gives
			// "Api", or "Ap" for initials.
			if (pinyin == null || pinyin.length == 0) {
				sb.append(c);
			} else {
				// Only the first reading the library returns is used, whatever the surrounding
				// word.
				sb.append(initials ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return sb.toString();
	}
}
