/*
 * Implements the processing log writer with methods that do nothing, so no file is created, and
 * getAplLogFileName returns null.
 */
package jp.co.cyvabex.loader.aplLog;

/**
 * <p>処理ログを出力しない場合に使用するクラス。</p>
 * <p>
 * 処理で何も実施しないのでログファイルは作られない。
 * </p>
 */
public class NullAplLogWriter implements AplLogWriter {

	public NullAplLogWriter(){
	}

	@Override
	public void open(String loaderName, String displayLoaderName) {
		//noop
	}

	@Override
	public void headerWrite() throws Exception {
		//noop
	}

	@Override
	public void write(String msg) {
		//noop
	}

	@Override
	public void close() {
		//noop
	}

	@Override
	public String getAplLogFileName() {
		return null;
	}
}
