/*
 * Renames a log file so that a DailyRollingFileAppender starts a fresh one. If the file's
 * last-modified time and the current time format differently under the appender's date pattern,
 * the file gets its own formatted date appended to its name. Other FileAppender types are ignored,
 * and a failed rename is only logged.
 */
package jp.co.cyvabex.loader.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;

/**
 * ログローテーションクラス
 */
public class LogRotateUtil {
	private static Log log = LogFactory.getLog(LogRotateUtil.class);

	/**
	 * 各種 Appender のローテーションを行う。
	 * 該当する Appender クラスである場合のみ、ローテーションを行う。
	 * @param appender ローテーションを行う対象の Appender
	 * @param logPath ログファイルパス
	 */
	public static void rotate(FileAppender appender, String logPath){
		if(appender instanceof DailyRollingFileAppender){
			rotateDailyRollingFileAppender((DailyRollingFileAppender)appender, logPath);
		}
	}

	/**
	 * DailyRollingFileAppender のローテーションを行う。
	 * @param appender ローテーションを行う対象の Appender
	 * @param logPath ログファイルパス
	 */
	protected static void rotateDailyRollingFileAppender(DailyRollingFileAppender appender, String logPath){
		File file = new File(logPath);

		//ファイルが存在しない場合は何もしない。
		if(!file.exists()){
			return;
		}

		// The pattern sets the rotation period, because rotation happens only when the two
		// formatted strings differ; with "'.'yyyy-MM-dd" it is daily.
		SimpleDateFormat dateFormat = new SimpleDateFormat(appender.getDatePattern());

		//ファイルの最終更新日を取得
		Calendar fileCalendar = Calendar.getInstance();
		fileCalendar.setTimeInMillis(file.lastModified());

		String fileDateString = dateFormat.format(fileCalendar.getTimeInMillis());

		//システム日時を取得。(システム日時 != ファイルの最終更新日 を判断し、
		//異なる場合のみローテーションを行うので、スレッドで有効なデフォルトTimezone で何ら問題なし)
		Calendar sysCalendar = Calendar.getInstance();
		sysCalendar.setTimeInMillis(System.currentTimeMillis());
		String sysDateString = dateFormat.format(sysCalendar.getTimeInMillis());

		//出力ファイルの日付がシステムと異なる場合、ローテーション。
		if(!fileDateString.equals(sysDateString)){
			// The suffix is the file's own date, so app.log becomes app.log followed by the date
			// it was last written.
			String newFilePath = logPath + fileDateString;
			if(!file.renameTo(new File(newFilePath))){
				log.warn("DailyRollingFileAppender\u3000のローテーションに失敗しました。");
			}
		}
	}
}
