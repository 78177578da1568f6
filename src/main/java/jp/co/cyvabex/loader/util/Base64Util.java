package jp.co.cyvabex.loader.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.util.Base64;

/**
 * 
 * Base64取り扱いUtil.
 *
 */
public class Base64Util {
	
	/**
	 * デコードおよびエンコードのデフォルト文字コード.<br>
	 */
	private final static String DEFAULT_DECODE = "UTF-8";

	/**
	 * BASE64デコード(文字コード：UTF-8).<br>
	 * 
	 * @param str デコード対象文字列(BASE64エンコード文字列)
	 * @return デコード後文字列
	 * @throws IOException IO例外
	 */
	public static String decode(String str) throws IOException {

		// Decodes the bytes as UTF-8. Text encoded from another charset needs the two-argument
		// form. An unknown charset name raises UnsupportedEncodingException.
		return Base64Util.decode(str, DEFAULT_DECODE);
	}

	/**
	 * BASE64デコード(文字コード：指定文字コード).<br>
	 * 
	 * @param str デコード対象文字列(BASE64エンコード文字列)
	 * @param encode 文字コード
	 * @return デコード後文字列
	 * @throws IOException IO例外
	 */
	public static String decode(String str, String encode) throws IOException {

		// 対象文字列がnull、もしくは、0桁の場合、処理を行わない
		if (str == null || str.length() == 0) {
			return str;
		}

		// BASE64デコード
		byte[] temp = Base64.decodeBase64(str);

		// 文字列生成
		return new String(temp, encode);
	}

	/**
	 * BASE64エンコード(文字コード：UTF-8).<br>
	 * 
	 * @param str エンコード対象文字列
	 * @return エンコード後文字列
	 * @throws UnsupportedEncodingException 文字コードエラー
	 */
	public static String encode(String str) throws UnsupportedEncodingException {

		// Example: "abc" gives the UTF-8 bytes 61 62 63, which encode to "YWJj".
		return Base64Util.encode(str, DEFAULT_DECODE);
	}

	/**
	 * BASE64エンコード(文字コード：指定文字コード).<br>
	 * 
	 * @param str エンコード対象文字列
	 * @param encode 文字コード
	 * @return エンコード後文字列
	 * @throws UnsupportedEncodingException 文字コードエラー
	 */
	public static String encode(String str, String encode)
			throws UnsupportedEncodingException {

		// 対象文字列がnull、もしくは、0桁の場合、処理を行わない
		if (str == null || str.length() == 0) {
			// Null and empty input return as is, so the result can be null.
			return str;
		}

		// BASE64エンコード
		byte[] temp = str.getBytes(encode);

		// 文字列生成
		return new String(Base64.encodeBase64(temp));
	}
}
