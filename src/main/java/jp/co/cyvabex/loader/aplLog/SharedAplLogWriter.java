/*
 * Wraps another log writer so nested open and close pairs share one log. Only the first open
 * reaches the wrapped writer, and headerWrite passes through only while exactly one open is
 * outstanding. Only the close that brings the count to zero closes the wrapped writer.
 * setLogWriter must run first.
 */
package jp.co.cyvabex.loader.aplLog;

/**
 *
 * 第２階層以下でも１度だけ頭とケツを書くようにするバージョン。
 *
 */
public class SharedAplLogWriter implements AplLogWriter {
	/**
	 * Static, so every instance locks one shared monitor, while each keeps its own counter.
	 */
	private static Object lock = new Object();
	private AplLogWriter logWriter;
	private int openCounter = 0;

	/**
	 * 処理ログライタのインスタンスを設定する。
	 * @param logWriter 処理ログライタのインスタンス
	 */
	public void setLogWriter(AplLogWriter logWriter) {
		this.logWriter = logWriter ;
	}

	/**
	 * 処理ログファイル名
	 */
	public String getAplLogFileName() {
		return logWriter.getAplLogFileName();
	}
	
	@Override
	public void open(String loaderName, String displayLoaderName) throws Exception {
		synchronized(lock) {
			openCounter++ ;
			if(openCounter > 1) {
				return;
			}
			logWriter.open(loaderName, displayLoaderName);
		}
	}

	@Override
	public void headerWrite() throws Exception {
		synchronized(lock) {
			if(openCounter == 1) {
				logWriter.headerWrite();
			}
		}
	}

	@Override
	public void write(String msg) throws Exception {
		synchronized(lock) {
			logWriter.write(msg);
		}
	}

	@Override
	public void close() throws Exception {
		synchronized(lock) {
			openCounter-- ;
			if(openCounter > 0) {
				return;
			}
			logWriter.close();
		}
	}

}
