/*
 * Writes rejected input rows as delimited, quoted lines to a file named from the loader key and
 * the open time. open only fixes the file path. The file is created by the first write given a
 * non-null row, so a run with no such rows leaves no file. close resets the path, encoding and
 * delimiter to their defaults, so setters must be applied again before the next open.
 */
package jp.co.cyvabex.loader.badFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BADログを書き出す。
 *
 *
 */
public class CsvBadFileWriter implements BadFileWriter {
	/* Logger */
	private static Log log = LogFactory.getLog(CsvBadFileWriter.class);
	/* デフォルト文字コード */
	private static final String DEFAULT_ENCODE = "UTF-8";
	/* デフォルトログパス */
	private static final String DEFAULT_PATH = "./bad/";
	/* デフォルトデリミタ */
	private static final int DEFAULT_TERMINATOR = ',';

	/* ログファイル */
	private PrintWriter printWriter = null;

	/* ログファイル名 */
	private String badFilePath = DEFAULT_PATH;

	/* ログファイル */
	private File badFile = null;

	/** 文字コード */
	private String encode = DEFAULT_ENCODE;
	/** デリミタ */
	private int terminator = DEFAULT_TERMINATOR;

	/**
	 * <p>EncodeをセットするSetter
	 * @param encode
	 */
	public void setEncode(String encode) {
		this.encode = encode;
	}

	/**
	 * <p>FilePathをセットするSetter
	 * @param badFilePath
	 */
	public void setBadFilePath(String badFilePath) {
		this.badFilePath = badFilePath;
	}

	/**
	 * <p>デリミタを設定する。</p>
	 * @param terminator デリミタ
	 */
	public void setTerminator(int terminator) {
		this.terminator = terminator;
	}

	/**
	 * <p>ログの書き出しを開く</p>
	 * @param loaderName ローダー主キー
	 */
	public void open(String loaderName) throws IOException {
		if (printWriter != null) {
			throw new RuntimeException("Bad File is already opened.");
		}

		if(badFilePath.endsWith("/") == false) {
			badFilePath = badFilePath + "/";
		}
		Date sysDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// For key "LD01" the file is "LD01_", then fourteen digits from year to second, then
		// ".bad".
		String fileName = loaderName + "_" + dateFormat.format(sysDate) + ".bad";
		this.badFile = new File(badFilePath + fileName);
		log.info("bad file open. (" + badFile+")");
	}

    /**
 	 * <p>BADファイルに1行のログを出力する。</p>
 	 * @param sourcelist 1行分のソースリスト
     */
	public void write(List<String> sourcelist) {
		if (sourcelist == null) {
			return;
		}
		
		if(printWriter == null) {
			try {
			// Without the append flag, an existing file of the same name is replaced.
			OutputStreamWriter streamWriter = new OutputStreamWriter(
					new FileOutputStream(badFile), encode);
				this.printWriter = new PrintWriter(streamWriter);
			} catch(UnsupportedEncodingException | FileNotFoundException e) {
				// ここはCatchした例外をそのまま再送出しない。
				// 例外はここでログに記録して想定処理を終了する。
				log.warn(StackTrace.getString(e));
				// The row is dropped and the writer stays null, so the next write tries to open
				// the file again.
				return;
			}
		}

		log.debug("BAD FILE write start." );
		StringBuffer buff = new StringBuffer(1024);
		// Each value adds a delimiter first: null and empty give a bare delimiter, and others are
		// quoted with inner quotes doubled. With ',' the row a, null, empty, x"y builds
		// ,"a",,,"x""y".
		for (String value : sourcelist) {
			if (value == null) {
				buff.append((char)terminator);
				continue;
			}
			if (value.length() > 0) {
				value = value.replace("\"", "\"\"");
				buff.append((char)terminator + "\"" + value + "\"");
			} else {
				buff.append((char)terminator);
			}
		}
		if (buff.length() > 0) {
			// substring(1) drops the leading delimiter, giving "a",,,"x""y"; an empty list writes
			// nothing, though the file is already created.
			printWriter.println(buff.toString().substring(1));
			printWriter.flush();
		}
		log.debug("BAD FILE write end." );
	}

	/**
     * <p>ログの書き出しを閉じる</p>
     */
	public void close() throws Exception {
		log.debug("BAD FILE close start.");

		if (printWriter != null) {
			printWriter.close();
			printWriter = null;
			log.info("BAD FILE close success. (" + badFile+")");
		}

		badFile = null;
		encode = DEFAULT_ENCODE;
		badFilePath = DEFAULT_PATH;
		this.terminator = DEFAULT_TERMINATOR;

		log.debug("BAD FILE close end.");
	}
	
}
