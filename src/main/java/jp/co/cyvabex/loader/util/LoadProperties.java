package jp.co.cyvabex.loader.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties 読み込みクラス
 * 
 */
public class LoadProperties {
	/**
	 * Cache of parsed files keyed by resource name. Each file is read once and kept until the
	 * class is unloaded, so edits to a file are not seen by a running process. Two threads missing
	 * at the same time may both load it; the later put replaces the earlier.
	 */
	private static Map<String, Properties> propertieMap = new ConcurrentHashMap<>();

	/**
	 * プロパティファイルから値を取得する。
	 * 存在しないキーを指定された場合、空文字を返す。
	 * @param fileName プロパティファイル名
	 * @param key キー値
	 * @return 指定されたキーのプロパティ値
	 */
	public static String getProperty(String fileName, String key) throws IOException {
		return getProperty(fileName, key, "");
	}

	/**
	 * プロパティファイルから値を取得する。
	 * 存在しないキーを指定された場合、デフォルト文字列を返す。
	 * @param fileName プロパティファイル名
	 * @param key キー値
	 * @param defaultStr キーが存在しない場合に返す文字列
	 * @return 指定されたキーのプロパティ値
	 */
	public static String getProperty(String fileName, String key, String defaultStr) throws IOException {
		Properties properties = propertieMap.get(fileName);
		if (properties != null) {
			return properties.getProperty(key, defaultStr);
		}

		ClassLoader classLoader = LoadProperties.class.getClassLoader();
		// The name is resolved by this class's loader, so it is relative to the classpath root.
		try (InputStream inStream = classLoader.getResourceAsStream(fileName)) {
			if (inStream == null){
				throw new IOException("File Not Found (" + fileName + ")");
			}

			// Reading through a UTF-8 reader lets the files hold non-ASCII text directly;
			// Properties.load(InputStream) would read the bytes as ISO-8859-1.
			try (InputStreamReader inReader = new InputStreamReader(inStream, StandardCharsets.UTF_8)) {
				properties = new Properties();
				properties.load(inReader);
				// Only a successful load is cached; a missing file throws again on every call.
				propertieMap.put(fileName, properties);
				return properties.getProperty(key, defaultStr);
			}
		}
	}

	/**
	 * 指定された loderName 優先のプロパティファイルから値を取得する。
	 * 指定された loaderName の値を優先し、なければ定義の値を返す。
	 * 存在しないキーを指定された場合、空文字を返す。
	 * @param loaderName ローダー名
	 * @param fileName プロパティファイル名
	 * @param key キー値
	 * @return 指定されたキーのプロパティ値
	 * @throws IOException 意図しない入出力エラーが発生した場合
	 */
	public static String getPrivateProperty(String loaderName, String fileName, String key) throws IOException {
		return getPrivateProperty(loaderName, fileName, key, "");
	}

	/**
	 * 指定された loderName 優先のプロパティファイルから値を取得する。
	 * 指定された loaderName の値を優先し、なければ定義の値を返す。
	 * 存在しないキーを指定された場合、デフォルト文字列を返す。
	 * @param loaderName ローダー名
	 * @param fileName プロパティファイル名
	 * @param key キー値
	 * @param defaultStr キーが存在しない場合に返す文字列
	 * @return 指定されたキーのプロパティ値
	 * @throws IOException 意図しない入出力エラーが発生した場合
	 */
	public static String getPrivateProperty(String loaderName, String fileName, String key, String defaultStr) throws IOException {
		// Looks up "loaderName.key" first, e.g. loader "A" and key "dir" give "A.dir". An empty
		// value counts as absent, so it falls back to the plain key and only then to defaultStr.
		String value = getProperty(fileName, loaderName + "." + key);
		if (value.length() == 0) {
			value = getProperty(fileName, key, defaultStr);
		}
		return value;
	}
}
