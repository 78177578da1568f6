package jp.co.cyvabex.loader.filter;

import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.ExecuteLoader;
import jp.co.cyvabex.loader.ExtStatus;
import jp.co.cyvabex.loader.Loader;
import jp.co.cyvabex.loader.reader.DataReader;
import jp.co.cyvabex.loader.util.DefaultLoaderController;
import jp.co.cyvabex.loader.util.LoaderController;
import jp.co.cyvabex.loader.util.LoaderFactory;
import jp.co.cyvabex.loader.validation.MessageInfo;
import jp.co.cyvabex.loader.validation.MessageLevel;

/**
 * <pre>
 * Loader処理連結用フィルタ。
 * このフィルタはローダー処理を連結するためのフィルタ。
 * LoaderChainFilterはpreProcessメソッドにて、LoaderControllerを介して別のLoaderを実行する。
 * なので、本クラスがインスタンス化された時に、実行対象のLoader名をloaderNameにより指定する。
 * LoaderChainFilterはと他のLoaderを連結可能にする。
 * </pre>
 *
 */
public class LoaderChainFilter<K, V> implements LoaderFilter<K, V> {

    /** 実行するLoader名 */
    private String loaderName;

    /** LoaderChainFilter */
    private LoaderChainFilter<K, V> loaderChainFilter;

    /** 実行キャンセルフラグ（実行対象ローダーがキャンセルになったときに処理継続可否） */
    private boolean cancelExecute = false;

    /** LoaderController */
    private LoaderController loaderController = new DefaultLoaderController();

    /** 表示用のLoader名 */
    private String displayLoaderName = null;

    /**
     * <pre>
     * 本フィルターではサポートしない。
     * @param loader 実行対象Loader
     * @exception 常にRunTimeException。
     * </pre>
     *
     */
    @Override
    public void setLoader(Loader<K, V> loader) {

        // This filter always builds its target Loader itself from loaderName in preProcess, so an
        // injected Loader is refused instead of being silently ignored.
        throw new RuntimeException("unsupport method (setLoader())");
    }

    /**
     * <pre>
     * セッター。ローダーチェインフィルターからローダー->ローダーチェインフィルターの順に実行させたい場合、
     * 次のLoaderのプロパティにてこのセッター設定し、その次の実行チェインとする。
     * @param loader LoaderChainFilter
     * </pre>
     *
     */
    public void setLoaderChainFilter(Loader<K, V> loader) {

        // The cast is checked at run time: passing a Loader that is not a LoaderChainFilter fails
        // here with ClassCastException, not later in preProcess.
        this.loaderChainFilter = (LoaderChainFilter<K, V>) loader;
    }

    /**
     * <pre>
     * セッター。実行対象となるLoader名を設定する。
     * @param loaderName 実行対象Loader名
     * </pre>
     *
     */
    public void setLoaderName(String loaderName) {

        this.loaderName = loaderName;
    }

    /**
     * <pre>
     * セッター。実行キャンセルのアプリの挙動を設定する。初期値はfalse。
     * 本メソッドの引数がfalseの時、子Loaderの実行処理が異常終了ではなく中止「ExtStatus.EXT_CANCEL」で終了したときは、本チェインフィルターは処理を打ち切る false を返却する。
     * 本メソッドの引数がtrueの時、子Loaderの処理結果以降はそのまま継続する。
     * @param cancelExecute 実行キャンセルのアプリの挙動
     * </pre>
     *
     */
    public void setCancelExecute(boolean cancelExecute) {

        this.cancelExecute = cancelExecute;
    }

    /**
     * <pre>
     * セッター。実行対象となるLoaderのLoaderController実装クラスを設定する。
     * @param loaderController LoaderController実装クラス。
     * </pre>
     *
     */
    public void setLoaderController(LoaderController loaderController) {

        this.loaderController = loaderController;
    }

    /**
     * <pre>
     * Loader表示名をセット。
     * @param displayLoaderName セットするLoader表示名。
     * </pre>
     *
     */
    public void setDisplayLoaderName(String displayLoaderName) {

        this.displayLoaderName = displayLoaderName;
    }

    /**
     * <pre>
     * Loader表示名を取得。
     * </pre>
     *
     * @return Loader表示名
     *
     */
    @Override
    public String getDisplayLoaderName() {

        return displayLoaderName;
    }

    /**
     * <pre>
     * Loader前処理メソッド。
     * LoaderControllerを介して、実行対象Loaderを実行する。
     * 処理後、LoaderSTATUSり該当Loaderの結果を設定する。
     * 実行キャンセルの場合、該当Loaderのクラスによって処理続行有無が異なるので、cancelExecute設定可能にしている。
     * 次のLoaderを実行する場合は、loaderChainFilterの子Loader実行開始を行う設定を行う。
     *
     * @param args 実行時の引数データ
     * @param messages メッセージ格納List
     * @return 処理を継続する場合true
     *
     * @exception 実行対象LoaderがEXT_ERRORの場合はRunTimeException。
     * @exception 実行キャンセルかつcancelExecuteがfalseの場合は、falseを返却する。
     * @exception Exception 上記以外の例外。
     *
     */
    @Override
    public boolean preProcess(String[] args, List<MessageInfo> messages) throws Exception {

        String targetDisplayLoaderName = null;
        ExtStatus result;
        // The child Loader is closed when this block ends, even if execute throws, and before its
        // result is inspected below.
        try (Loader<?, ?> loader = LoaderFactory.createLoader(loaderName)) {
            targetDisplayLoaderName = loader.getDisplayLoaderName();
            // Null or empty display names fall back to the bare loader name; otherwise the name is
            // shown as "Display(loaderName)", for example "Import(LOADER01)".
            if (targetDisplayLoaderName == null
                || targetDisplayLoaderName.length() == 0) {
                targetDisplayLoaderName = loaderName;
            } else {
                targetDisplayLoaderName = targetDisplayLoaderName + "(" + loaderName
                + ")";
            }

            result = loaderController.execute(args, loader, loaderName);
            // Status is stored under loaderName while the Loader is still open; if execute throws,
            // no status is stored.
            ExecuteLoader.setLoaderStatus(loaderName, this.loaderController.getLoaderStatus());
        }

        // EXT_ERROR records an ERROR message and then throws, so no later filter in the chain
        // runs.
        if (result == ExtStatus.EXT_ERROR) {
            String msg = targetDisplayLoaderName + " 実行時にEXT_ERROR が復帰されました。";
            messages.add(new MessageInfo(MessageLevel.ERROR, msg));
            throw new RuntimeException(msg);
        }
        // When cancelExecute is true, a cancelled child falls through and is reported with the
        // same INFO message as a normal end.
        if (result == ExtStatus.EXT_CANCEL) {
            if (!cancelExecute) {
                String msg = targetDisplayLoaderName + "の処理がキャンセルされました。";
                messages.add(new MessageInfo(MessageLevel.WARN, msg));
                return false;
            }
        }

        messages.add(new MessageInfo(MessageLevel.INFO, targetDisplayLoaderName + "は正常終了しました。"));

        // Each linked filter gets the same args and the same message list, and its result becomes
        // this filter's result. The chain must end in a filter with no next filter, because every
        // link adds a nested call.
        if (loaderChainFilter == null) {
            return true;
        } else {
            return loaderChainFilter.preProcess(args, messages);
        }
    }

    /**
     * <pre>
     * DataReaderゲッター。
     * このフィルターではDataReaderの読み取りは行えない。
     * このメソッドは未使用。
     * @return null
     * </pre>
     *
     */
    @Override
    public DataReader<K, V> getDataReader() {

        // NULL固定
        return null;
    }

    /**
     * <pre>
     * バリデーション処理メソッド。
     * このメソッドは未使用。
     * @param messages メッセージ格納List
     * @param rowData 1レコード分のデータ領域
     * @return true固定
     * </pre>
     *
     */
    @Override
    public boolean validate(Map<K, V> rowData, List<MessageInfo> messages) {

        // true固定
        return true;
    }

    /**
     * <pre>
     * 更新処理メソッド。
     * このメソッドは未使用。
     * @param messages メッセージ格納List
     * @param rowData 1レコード分のデータ領域
     * @return true固定
     * </pre>
     *
     */
    @Override
    public boolean update(Map<K, V> rowData, List<MessageInfo> messages) {

        // true固定
        return true;
    }

    /**
     * <pre>
     * 後処理メソッド。
     * このメソッドは未使用。
     * @param messages メッセージ格納List
     * @return 0固定
     * </pre>
     *
     */
    @Override
    public int postProcess(List<MessageInfo> messages) {

        // 0固定
        return 0;
    }

    /**
     * <pre>
     * クローズ処理メソッド。
     * このフィルターではリソースを保持していないので処理はなにもしない。
     * </pre>
     *
     */
    @Override
    public void close() throws Exception {

        // 何もしない
    }

}
