package jp.co.cyvabex.loader.mock;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import jp.co.cyvabex.loader.util.LoadProperties;

public class TestPropertyUtil {

    /**
     * テストで使用する プロパティーを設置する。
     * <p>
     *     取得対象は LoadProperties の インスタンスが読み込まれている事が前提です。
     * <p>
     *     テスト終了後、必ずプロパティーをリセットして下さい。<br>
     *     この処理を行わないと、プロパティーがインスタンス破棄まで残るため<br>
     *     異なるプロパティーが必要なテストケースが他にある場合、テストが失敗します。<br>
     * <br>
     * {@link TestPropertyUtil#resetProperty()}
     *
     * @param fileName 設定したい プロパティーファイル名
     * @param key 設置するキー
     * @param value 設置する文字列
     * @throws NoSuchFieldException プロパティーが存在しない
     * @throws SecurityException 設置に失敗
     * @throws IllegalArgumentException 設置に失敗
     * @throws IllegalAccessException 設置に失敗
     */
    public static void setPropValue(String fileName, String key, String value)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {

        // Writes straight into the static map in LoadProperties, so the value stays visible to all
        // readers of that map until resetProperty runs.
        Map<String,Properties> propMap = getTargetPropertyMap();

        Properties prop = propMap.get(fileName);
        // A file not yet in the map gets a new Properties with only this key. An existing entry
        // keeps its other keys, and this key is overwritten.
        if (prop == null) {
            prop = new Properties();
            prop.setProperty(key, value);
            propMap.put(fileName, prop);
        } else {
            prop.put(key, value);
        }
    }

    /**
     * プロパティーの設定をリセットします。
     * <p>
     *     取得対象は LoadProperties の インスタンスが読み込まれている事が前提です。
     * <p>
     *     テスト終了後、必ずプロパティーをリセットして下さい。<br>
     *     この処理を行わないと、プロパティーがインスタンス破棄まで残るため<br>
     *     異なるプロパティーが必要なテストケースが他にある場合、テストが失敗します。<br>
     * <br>
     * {@link TestPropertyUtil#setPropValue(String, String, String)}
     *
     * @throws NoSuchFieldException プロパティーが存在しない
     * @throws SecurityException 初期化に失敗
     * @throws IllegalArgumentException 初期化に失敗
     * @throws IllegalAccessException 初期化に失敗
     */
    public static void resetProperty()
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {

        Map<String,Properties> propMap = getTargetPropertyMap();

        // Removes every file's entry, including ones LoadProperties loaded itself, not just the
        // values set through setPropValue.
        propMap.clear();
    }

    /**
     * LoadProperties の プロパティー設定Mapを取得します。
     *
     * @return プロパティーMap
     * @throws NoSuchFieldException プロパティーが存在しない
     * @throws SecurityException 操作に失敗
     * @throws IllegalArgumentException 操作に失敗
     * @throws IllegalAccessException 操作に失敗
     */
    @SuppressWarnings("unchecked")
    private static Map<String,Properties> getTargetPropertyMap()
            throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {

        Class<LoadProperties> cls = LoadProperties.class;

        // The name must match the field declared in LoadProperties exactly. If it differs, this
        // throws NoSuchFieldException.
        Field field = cls.getDeclaredField("propertieMap");
        field.setAccessible(true);

        // get(null) reads the field as a static. The cast is unchecked, so a different value type
        // only fails later, where entries are used.
        return (Map<String,Properties>) field.get(null);
    }

}
