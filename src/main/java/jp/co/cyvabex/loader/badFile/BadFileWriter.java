package jp.co.cyvabex.loader.badFile;

import java.util.List;

/**
 * <p>LoaderのBADログ出力用 APIを提供するインターフェース。</p>
 *
 */
public interface BadFileWriter extends AutoCloseable {

	/**
	 * <p>BADログの出力を開く</p>
	 *
	 * @param loaderPkName ローダー主キー
	 */
	void open(String loaderPkName) throws Exception;

	/**
	 * <p>ログファイルに1行のログを出力する。</p>
	 * @param sourcelist 1行分のソースリスト
	 */
	void write(List<String> sourcelist);

}
