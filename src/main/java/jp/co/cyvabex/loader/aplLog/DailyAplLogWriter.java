package jp.co.cyvabex.loader.aplLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 日付毎にログファイルを区分するバージョン
 *
 */
public class DailyAplLogWriter extends DefaultAplLogWriter {
	/* ログ出力日付 */
	private Date sysDate = null;
	/* 日付フォルダを付ける前のログパス */
	private String basePath = null;

	@Override
	public String getAplLogFileName() {
		// sysDate is set only between open() and close(), so a file name is only available while
		// the log is open.
		if(sysDate == null) {
			throw new RuntimeException(
					"open() する前にこのメソッドは実行できません。") ;
		}
		return super.getAplLogFileName();
	}

	@Override
	public void open(String loaderName,
			String displayLoaderName, Date sysDate)
	        throws UnsupportedEncodingException, FileNotFoundException {
		this.sysDate = sysDate ;

		// The day folder is added to the path as set, not to the one of an earlier open.
		if(basePath == null) {
			if(aplLogPath.endsWith("/") == false) {
				aplLogPath = aplLogPath + "/"; 
			}
			basePath = aplLogPath;
		}
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		// Adds a yyyyMMdd day folder under the log path, so "./apl" becomes "./apl/" plus eight
		// date digits and "/".
		aplLogPath = basePath + dateformat.format(sysDate) + "/";

		File subDir = new File(aplLogPath);
		if(subDir.exists() == false) {
			
			// mkdir() creates only the last folder, so the parent log path must already exist.
			if(subDir.mkdir() == false) {
				throw new RuntimeException("サブフォルダが作成できません。");
			}
		}
		
		super.open(loaderName, displayLoaderName, sysDate);
	}

	@Override
	public void close() {
		sysDate = null;
		super.close();
		// close() puts the path back as set, so the next open() adds one day folder again.
		if(basePath != null) {
			aplLogPath = basePath;
			basePath = null;
		}
	}
	
}
