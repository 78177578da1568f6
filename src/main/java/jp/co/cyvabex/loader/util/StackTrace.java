/*
 * Turns a throwable's full stack trace into a string, which the other utilities use when logging
 * caught exceptions.
 */
package jp.co.cyvabex.loader.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * スタックトレース表示ユーティリティ
 */
public class StackTrace {
	private static Log log = LogFactory.getLog(StackTrace.class);

	/**
	 * stackTrace を文字列化し、戻り値として返す。
	 * @param e スタックトレースを表示する対象
	 * @return スタックトレースを文字列化した値
	 */
	public static String getString(Throwable e) {
		try	(StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);) {

			e.printStackTrace(pw);

			return sw.toString();
		} catch(IOException ioe) {
			// StringWriter's close has no effect, so this branch is a formality that falls back to
			// the bare message.
			ioe.printStackTrace();
			log.error(ioe.getMessage());
			return e.getMessage();
		}
	}
}
