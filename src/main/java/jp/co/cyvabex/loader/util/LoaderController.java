package jp.co.cyvabex.loader.util;

import jp.co.cyvabex.loader.ExtStatus;
import jp.co.cyvabex.loader.Loader;
import jp.co.cyvabex.loader.LoaderStatus;

/**
 * Loader を操作する汎用 Controller クラス
 */
public interface LoaderController {

	/**
	 * Loader の状態取得
	 * @return Loader の状態
	 */
	public LoaderStatus getLoaderStatus();

	/**
	 * Loader を起動し、Loader 側で処理を実行する
	 * @param args Loader に渡す引数
	 * @param loader 処理を行う loader のインスタンス
	 * @param loaderName ローダー名
	 * @return Loader の実行結果
	 * @throws Exception 予期せぬエラーが発生した場合
	 */
	public <K, V> ExtStatus execute(String[] args, Loader<K, V> loader, String loaderName) throws Exception;
}
