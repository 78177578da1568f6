package jp.co.cyvabex.loader.validation;

/**
 * メッセージ情報クラス
 * メッセージレベルとメッセージ本文を保持する。
 */
public class MessageInfo {

	/** メッセージレベル */
	private MessageLevel level;

	/** メッセージ */
	private String message;

	/**
	 * コンストラクタ
	 * @param level メッセージレベル
	 * @param message メッセージ
	 */
	public MessageInfo(MessageLevel level, String message) {
		this.level = level;
		this.message = message;
	}

	public MessageLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
