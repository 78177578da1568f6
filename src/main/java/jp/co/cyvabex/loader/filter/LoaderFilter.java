package jp.co.cyvabex.loader.filter;

import jp.co.cyvabex.loader.Loader;

/**
 * <pre>
 * ローダーフィルター。
 * このインターフェースはフィルター用のLoaderなので、このインターフェースのインスタンスがフィルターとなる。
 * フィルターの処理実行Loaderを引数にとるため、setLoaderメソッドを使用する。
 * </pre>
 *
 */
public interface LoaderFilter<K, V> extends Loader<K, V> {

    /**
     * <pre>
     * フィルターの実行Loaderのセッター。
     * このメソッド実行時の引数のLoaderクラスのインスタンスの各メソッドを本フィルター
     * からコールする。
     * @param loader フィルターにて処理を行う実行Loader
     * </pre>
     *
     */
    public void setLoader(Loader<K, V> loader);
}
