package jp.co.cyvabex.loader.util;

import java.io.IOException;

import jp.co.cyvabex.loader.Const;
import jp.co.cyvabex.loader.ExecuteLoader;
import jp.co.cyvabex.loader.Loader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 引数、jvm起動パラメータから利用する Loader を取得する。
 */
public class LoaderFactory {
	private static Log log = LogFactory.getLog(LoaderFactory.class);

	/**
	 * loader.properties の exLoader プロパティに通知された
	 * jvm 起動パラメータから利用する loader クラス名を取得する。
	 * @return loader クラス名
	 * @throws IOException 意図しない入出力エラーが発生
	 */
	public static String getLoaderName() throws IOException {
		// The name of the JVM system property is itself configurable and defaults to "exLoader".
		// For example, -DexLoader=bean:myLoader yields "myLoader".
		String propKey = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.LOADER_SYSPROP_KEY, Const.LOADER_SYSPROP_KEY);
		// An unset system property gives null, which the callers report themselves.
		String loaderName = System.getProperty(propKey);
		if (loaderName != null && loaderName.startsWith(Const.BEAN_PREFIX)) {
			loaderName = loaderName.substring(Const.BEAN_PREFIX.length());
		}
		return loaderName;
	}

	/**
	 * loader.properties の exLoader プロパティに通知された
	 * jvm 起動パラメータで指定した loader のインスタンスを生成する。
	 * jvm 起動パラメータの値が bean: で始まる場合、
	 * application context から loader を取得する。
	 * @param loaderName loader 名
	 * @return loader のインスタンス
	 * @throws IOException 意図しない入出力エラーが発生
	 */
	public static <K, V> Loader<K, V> createLoader(String loaderName) throws IOException {
		// The bean or reflection choice comes from the JVM parameter, not from loaderName, so the
		// two must agree.
		String propKey = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.LOADER_SYSPROP_KEY, Const.LOADER_SYSPROP_KEY);
		String loaderSetting = System.getProperty(propKey);

		return createLoader(loaderName, loaderSetting.startsWith(Const.BEAN_PREFIX));
	}

	/**
	 * 指定された loader があるクラス、または springContext から loader クラスを読み込み、
	 * インスタンス化する。
	 * @param loaderName loader 名
	 * @param isBean springContext からインスタンスを取得するかどうか
	 * @return loader クラスのインスタンス
	 * @throws IOException 意図しない入出力エラーが発生
	 */
	public static <K, V> Loader<K, V> createLoader(String loaderName, boolean isBean) throws IOException {
		Loader<K, V> loader = null;
		if (isBean) {
			loader = getLoaderFromContext(loaderName);
		} else {
			loader = getLoaderFromReflect(loaderName);
		}

		return loader;
	}

	/**
	 * spring context から loader のインスタンスを取得する。
	 * @param id bean の id
	 * @return loader のインスタンス
	 */
	private static <K, V> Loader<K, V> getLoaderFromContext(String id) {
		log.debug("loader from spring context.");

		Loader<K, V> loader = null;
		try {
			@SuppressWarnings("unchecked")
			Loader<K, V> wloader = (Loader<K, V>) BeanUtil.getInstance().getBean(id);
			loader = wloader;
		} catch(ClassCastException ce) {
			throw new RuntimeException("JVM 起動パラメータで指定したクラスは、Loader クラスではありません。(" + id + ")");
		}

		// A null bean is reported as not found instead of failing later at execute time.
		if (loader == null) {
			throw new RuntimeException("JVM 起動パラメータで指定した loader の bean が見つかりません。(" + id + ")");
		}

		return loader;
	}

	/**
	 * loader クラスのインスタンスを生成する。
	 * インスタンスの生成には Java リフレクションを使う。
	 * @param loaderName loader 名
	 * @return loader クラスのインスタンス
	 * @throws IOException 意図しない入出力エラーが発生
	 */
	private static <K, V> Loader<K, V> getLoaderFromReflect(String loaderName) throws IOException {
		log.debug("loader is reflection.");

		// An empty loaderPackage means loaderName is used as the full class name. For example,
		// package "a.b" and name "X" give "a.b.X".
		String loaderClassName = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.LOADER_PACKAGE_KEY);
		if (loaderClassName.length() > 0) {
			loaderClassName += ".";
		}
		loaderClassName += loaderName;

		//JVM 起動引数で指定された loader のインスタンスを生成する。
		Loader<K, V> loader;
		try {
			@SuppressWarnings("unchecked")
			Loader<K, V> w = (Loader<K, V>)ExecuteLoader.class.getClassLoader().loadClass(loaderClassName).newInstance();
			loader = w;
		} catch (ClassNotFoundException nfe) {
			log.error(StackTrace.getString(nfe));
			throw new RuntimeException("JVM 起動パラメータで指定した loader クラスが見つかりません。(" + loaderClassName + ")");
		} catch (InstantiationException | IllegalAccessException oe) {
			log.error(StackTrace.getString(oe));
			throw new RuntimeException("JVM 起動パラメータで指定したクラスは、Loader クラスではありません。(" + loaderClassName + ")");
		}

		return loader;
	}
}
