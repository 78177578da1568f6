/*
 * Trims leading and trailing characters that are at or below the half-width space, or are the
 * full-width space. Also turns a date string into a java.sql.Date at midnight in the default time
 * zone.
 */
package jp.co.cyvabex.loader.util;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 共通処理クラス.
 */
public class CommonUtil {
	
	/**
	 * スペース(半角).
	 */
	private static final char SPACE = ' ';
	
	/**
	 * スペース（全角）.
	 */
	private static final char MULTI_SPACE = '　';

	/**
	 * 先頭／末尾の空白を削除する(トリムする).<br>
	 * 半角スペース以下の文字と、全角のスペースを削除対象とする.<br>
	 * 
	 * @param value 対象文字列
	 * @return 編集後文字列
	 */
	public static String trim(String value) {

		// 対象文字列がnullもしくは、0バイトの場合、対象文字列を結果として返す
		if (value == null || value.length() == 0) {
			return value;
		}

		int st = 0;
		int len = value.length();
		char[] val = value.toCharArray();

		// 前方スペース削除から行う
		while (st < len && (val[st] <= SPACE || val[st] == MULTI_SPACE)) {
			st++;
		}

		// 後方スペース
		while (st < len && (val[len - 1] <= SPACE || val[len - 1] == MULTI_SPACE)) {
			len--;
		}

		return (st > 0 || len < value.length()) ? value.substring(st, len)
				: value;
	}
	
	/**
	 * 文字列をjava.sql.Dateに変換する.<br>
	 * 
	 * @param dateString 日付時間文字列
	 * @param dateFormat 日付時間フォーマット
	 * @return Date
	 */
	public static Date StrToSqlDate(String dateString, SimpleDateFormat dateFormat)
		throws ParseException {
		
		// Empty input gives null rather than a ParseException.
		if (dateString == null || dateString.length() == 0) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateFormat.parse(dateString));
		// The time of day is cleared, so only the date part of the parsed value remains.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Date(cal.getTimeInMillis());
	}
}
