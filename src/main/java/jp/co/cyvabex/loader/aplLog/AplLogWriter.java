package jp.co.cyvabex.loader.aplLog;

/**
 * <p>処理ログ書き込み用 APIを提供するインターフェース。</p>
 * <p>AutoCloseableを継承している為、try-with-resourcesを使用可能</p>
 */
public interface AplLogWriter extends AutoCloseable {

	/**
	 * <p>ログの書き出しを開く</p>
	 * <p>
	 * ログをファイルに振り分けるために、ローダー主キーを引数とする。
	 * システム内部の処理で使う場合と、画面上に表示する場合でローダー名を
	 * 変えたいため、あえて2つの引数を持つ。通常は同じローダー名を指定する。
	 * </p>
	 *
	 * @param loaderPkName ローダー主キー
	 * @param loaderName ローダー名
	 */
	void open(String loaderPkName, String loaderName) throws Exception;

	/**
	 * <p>ログへのヘッダー情報を書き出す。</p>
	 */
	void headerWrite()throws Exception;

	/**
	 * <p>処理ログファイルに1行のログを出力する。</p>
	 * @param msg 文字列
	 */
	void write(String msg)throws Exception;

	/**
	 * 処理ログファイル名を返す。
	 */
	String getAplLogFileName();
}
