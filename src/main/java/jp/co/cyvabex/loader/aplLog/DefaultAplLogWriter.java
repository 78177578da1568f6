/*
 * Writes one processing log per open/close cycle to a file named from the loader key and the open
 * time. The file sits under a configurable directory and uses the configured encoding, UTF-8 by
 * default. open builds the path and writer, headerWrite prints the loader name, start time and a
 * header message chosen per loader key, write adds one flushed line, and close writes the end time
 * and resets most run state. open must come before headerWrite and write, and a second open
 * without a close throws.
 */
package jp.co.cyvabex.loader.aplLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 処理ログ書き込み可能なサービスを提供するクラス
 *
 */
public class DefaultAplLogWriter implements AplLogWriter {
	/* Logger */
	private static Log log = LogFactory.getLog(DefaultAplLogWriter.class);
	/* デフォルト文字コード  */
	private static final String DEFAULT_ENCODE = "UTF-8";

	/* 処理ログファイル */
	private PrintWriter printWriter = null;

	/**
	 * File name without directory, set by open and cleared by close; getAplLogFileName joins it to
	 * aplLogPath.
	 */
	private String logFileName = null;
	
	/** ログパス */
	protected String aplLogPath = "./apl/";

	/* 処理ログファイル */
	private File logFile = null;

	/**
	 * 文字コード
	 */
	private String encode = DEFAULT_ENCODE;

	/**
	 * ローダー識別名
	 */
	private String loaderName = null;

	/**
	 * 表示用ローダー名
	 */
	private String displayLoaderName = null;

	/**
	 * ログに記載するヘッダメッセージのデフォルト値。
	 */
	private String defaultHeaderMessage = null;
	/**
	 * ログに記載するヘッダメッセージ値。
	 */
	private Map<String, String> privateHeaderMessage =
			new HashMap<String, String>();

	/**
	 * aplLogPathをセットします。<br>
	 * @param aplLogPath pathを設定する。
	 */
	public void setAplLogPath(String aplLogPath) {
		this.aplLogPath = aplLogPath;
	}

	/**
	 * エンコードをセットします。<br>
	 * @param encode テキストのエンコードを設定する。
	 */
	public void setEncode(String encode) {
		this.encode = encode;
	}

	/**
	 * ログ出力に利用しているファイル名取得。
	 */
	public String getAplLogFileName() {
		// Adds a missing trailing slash, so a path set as "./logs" yields "./logs/" plus the file
		// name.
		if(aplLogPath.endsWith("/") == false) {
			aplLogPath = aplLogPath + "/"; 
		}
		return aplLogPath + logFileName ;
	}

	/**
	 * ログ出力ヘッダ情報のデフォルト文字列をセットする。
	 * @param defaultHeaderMessage セットする文字列
	 */
	public void setDefaultHeaderMessage(String defaultHeaderMessage) {
		this.defaultHeaderMessage = defaultHeaderMessage;
	}

	/**
	 * 個別ヘッダメッセージを設定する。
	 * Mapの key は ローダーコードとする。
	 * 値は ログに出力するメッセージとする。
	 * @param privateHeaderMessage 個別ヘッダメッセージ
	 */
	public void setPrivateHeaderMessage(Map<String, String> privateHeaderMessage) {
		this.privateHeaderMessage = privateHeaderMessage;
	}

	/**
	 * <p>ログの書き出しを開く</p>
	 * <p>
	 * ログをファイルに振り分けるために、ローダー主キーを引数とする。
	 * システム内部の処理で使う場合と、画面上に表示する場合でローダー名を
	 * 変えたいため、あえて2つの引数を持つ。通常は同じローダー名を指定する。
	 * </p>
	 *
	 * @param loaderName ローダー主キー
	 * @param displayLoaderName ローダー名
	 */
	public void open(String loaderName, String displayLoaderName)
			throws UnsupportedEncodingException, FileNotFoundException {
		Date sysDate = new Date();
		open(loaderName, displayLoaderName, sysDate);
	}

	public void open(String loaderName, String displayLoaderName, Date sysDate)
			throws UnsupportedEncodingException, FileNotFoundException {
		if(printWriter != null) {
			throw new RuntimeException("Apl Log File is already opened.");
		}
		
		if(aplLogPath.endsWith("/") == false) {
			aplLogPath = aplLogPath + "/"; 
		}

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		// For key "LD01" the name is "LD01_APL", then fourteen digits from year to second, then
		// ".log".
		logFileName = loaderName + "_APL" + dateformat.format(sysDate) + ".log";
		logFile = new File(aplLogPath + logFileName);

		// An unknown encoding fails here, before the file is opened.
		"".getBytes(encode);
		// The stream opens in append mode, so two runs of the same key within the same second
		// share one file.
		OutputStreamWriter streamWriter =
				 new OutputStreamWriter(new FileOutputStream(logFile, true), encode);
		this.printWriter = new PrintWriter(streamWriter);
		this.loaderName = loaderName;
		this.displayLoaderName = displayLoaderName;
		log.info("Apl Log File open (" + logFile + ")");
	}

	/**
	 * <p>ログへのヘッダー情報を書き出す。</p>
	 */
	public void headerWrite()throws Exception {
		Date sysDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// A null or empty display name prints only the key, else "display(key)".
		if(displayLoaderName != null && displayLoaderName.length() != 0 ) {
			printWriter.println("ローダー名："
					+ displayLoaderName + "(" + loaderName + ")");
		}else {
			printWriter.println("ローダー名："
					+ loaderName);
		}
		printWriter.println("バッチ開始時刻："
				+ dateFormat.format(sysDate));

		String headerMsg = null;
		// A per-key entry wins over the default; only a missing or null entry falls back, so an
		// empty entry prints no message.
		headerMsg = privateHeaderMessage.get(loaderName);
		if(headerMsg == null) {
			headerMsg = defaultHeaderMessage;
		}

		if(headerMsg != null && headerMsg.length() != 0)
		{
			// The added newline leaves a blank line after the message. Flushing happens only here,
			// so without a message the header lines stay buffered until the next write or close.
			printWriter.println(headerMsg + "\n");
			printWriter.flush();
		}
	}

	/**
	 * <p>処理ログファイルに1行のログを出力する。</p>
	 * @param msg 文字列
	 */
	public void write(String msg) {
		// Each line is flushed at once so the file stays current during a long run; calling write
		// before open throws NullPointerException.
		printWriter.println(msg) ;
		printWriter.flush();
	}

	/**
	 * <p>ログの書き出しを閉じる</p>
	 */
	public void close() {
		log.debug("Apl Log File close start.");
		Date sysDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// Without an open writer, close writes nothing and only resets fields.
		if(printWriter != null) {
			printWriter.println("バッチ終了時刻：" + dateFormat.format(sysDate));
			printWriter.close();
			printWriter = null;
			log.info("Apl Log File close success. (" + logFile + ")");
		}

		logFileName = null;
		logFile = null;
		// Encoding and both header settings go back to their initial values while the path is
		// kept, so they must be set again before the next run.
		encode = DEFAULT_ENCODE;
		loaderName = null;
		defaultHeaderMessage = null;
		privateHeaderMessage.clear();
		log.debug("Apl Log File close end.");
	}
}
