/*
 * Severity attached to a validation message; each level carries a Japanese display label.
 */
package jp.co.cyvabex.loader.validation;

public enum MessageLevel {
	ERROR("エラー"),
	WARN("警告"),
	INFO("情報");

	private MessageLevel(String msg) {
		this.msg = msg;
	}

	private String msg;

	public String getMsg() {
		return msg;
	}
}
