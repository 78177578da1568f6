/*
 * Implements the bad-row writer with methods that do nothing, so callers may open, write and close
 * without any file being created.
 */
package jp.co.cyvabex.loader.badFile;

import java.util.List;

/**
 * <p>BADログを出力しない場合に使用するクラス。</p>
 * <p>
 * 処理で何も実施しないのでBADログファイルは作られない。
 * </p>
 */
public class NullBadFileWriter implements BadFileWriter {

	public NullBadFileWriter() {
	}

	@Override
	public void open(String loaderName) throws Exception {
		//noop
	}

	@Override
	public void write(List<String> sourcelist) {
		//noop
	}

	@Override
	public void close() throws Exception {
		//noop
	}

}
