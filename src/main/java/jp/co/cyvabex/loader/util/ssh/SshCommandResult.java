/*
 * Holds what one remote command produced: its standard output, its standard error and its exit
 * status, each null until set.
 */
package jp.co.cyvabex.loader.util.ssh;

/**
 * SSHコマンド実行結果
 */
public class SshCommandResult {

	/** 標準出力 */
	private String stdOut = null;

	/** 標準エラー出力 */
	private String stdErr = null;

	/** 終了ステータス */
	private Integer resultCode = null;

	public String getStdOut() {
		return stdOut;
	}

	public void setStdOut(String stdOut) {
		this.stdOut = stdOut;
	}

	public String getStdErr() {
		return stdErr;
	}

	public void setStdErr(String stdErr) {
		this.stdErr = stdErr;
	}

	/**
	 * Integer instead of int, so a status that was never set stays null and is not read as 0.
	 */
	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}
}
