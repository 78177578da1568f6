package jp.co.cyvabex.loader.reader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyvabex.loader.db.DbUtil;
import jp.co.cyvabex.loader.db.ExResultSet;
import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SQL 発行によるデータ取得<br>
 *
 */
public class SqlDataReader implements DataReader<String, Object> {

    /** ログクラス */
    private static Log log = LogFactory.getLog(SqlDataReader.class);

    /** 再利用モードフラグ(クライアントから DbUtil を渡された場合) */
    private boolean isClientSession = false;

    /** dbアクセス用ユーティリティ ※Close時に破棄されます。 */
    private DbUtil dbUtil = null;

    /** dbアクセス用ユーティリティ */
    private DbUtil.DbName useDbUtil = null;

    /** DB接続用URL */
    private String url = null;

    /** DB接続ユーザーID */
    private String userId = null;

    /** DB接続パスワード */
    private String passwd = null;

    /** SQL文 */
    private String querySql = null;

    /** SQL文のパラメータ */
    private List<Object> params = null;

    /** 処理対象DB接続 */
    private ExResultSet resultSet = null;

    /** 対象テーブルのカラム数 */
    int columnCnt = 0;

    /** カラム名 */
    private List<String> columnNameList = null;

    /**
     * コンストラクタ<br>
     * 必須
     *
     * @param dbutil 処理対象DB情報が設定された DB抽象クラスのインスタンス
     */
    public SqlDataReader(DbUtil dbutil) {
        // The caller owns this DbUtil. open only checks that it is connected, and close leaves it
        // open.
        dbUtil = dbutil;
        isClientSession = true;
    }

    /**
     * コンストラクタ<br>
     * 必須　2つ目の選択
     *
     * @param useDbUtil 利用するDB
     * @param url DB接続用URL
     * @param userId DB接続ユーザーID
     * @param passwd DB接続パスワード
     */
    public SqlDataReader(DbUtil.DbName useDbUtil, String url, String userId, String passwd) {
        this.useDbUtil = useDbUtil;
        this.url = url;
        this.userId = userId;
        this.passwd = passwd;
        isClientSession = false;
    }

    /**
     * ＤＢアクセスに使用する　SQL文を設定<br>
     * 必須　いずれかの、セッターメソッド
     *
     * @param querySql SQL文(SELECT)
     */
    public void setSql(String querySql) {
        this.querySql = querySql;
        // Also clears parameters left by an earlier setSql call.
        this.params = null;
    }

    /**
     * ＤＢアクセスに使用する　SQL文を設定<br>
     * 必須　いずれかの、セッターメソッド
     *
     * @param querySql SQL文
     * @param params SQLのパラメータ
     */
    public void setSql(String querySql, Object[] params) {
        // Arrays.asList keeps the array as a fixed-size backing list. A null array throws
        // NullPointerException here.
        this.setSql(querySql, Arrays.asList(params));
    }

    /**
     * ＤＢアクセスに使用する　SQL文を設定
     * 必須　いずれかの、セッターメソッド
     *
     * @param querySql SQL文
     * @param params SQLのパラメータ
     */
    public void setSql(String querySql, List<Object> params) {
        this.querySql = querySql;
        this.params = params;
    }

    /**
     * データ取得前の 事前処理
     * <ul>
     *   <li>DB接続の実施</li>
     *   <li>実行SQLに対するResultSetの取得</li>
     *   <li>ResultSetMetaData の取得</li>
     * </ul>
     *
     * @throws SQLException DB操作に失敗
     */
    @Override
    public void open() throws SQLException {

        if (isClientSession) {

            // クライアントから指定された DbUtil のセッションが接続済みかチェック
            if (!dbUtil.isConnect()) {
                throw new RuntimeException("渡された DbUtil は接続が完了してません。");
            }

        } else {
            // Here the reader creates and connects its own DbUtil, and close closes it.
            dbUtil = DbUtil.dbUtilFactory(useDbUtil);
            dbUtil.connect(url, userId, passwd);
        }

        resultSet = dbUtil.createResultSet(querySql, params);

        // Column metadata is not read in this case. columnCnt stays 0 and columnNameList stays
        // null.
        if (resultSet.getResultSet().isAfterLast()) {
            return;
        }

        columnCnt = resultSet.getResultSet().getMetaData().getColumnCount();
        columnNameList = new ArrayList<>();

        // JDBC column indexes start at 1, so name n is stored at list index n-1. The label honours
        // aliases.
        for (int colIdx = 1; colIdx <= columnCnt; colIdx++) {
            columnNameList.add(resultSet.getResultSet().getMetaData().getColumnLabel(colIdx));
        }
    }

    /**
     * 呼び出し時、現在の処理対象ResuiltSetの次のデータを取得
     *
     * @return LinkedHashMap 処理対象データ nullの場合は、MAPをセットせずに返す
     * @throws SQLException データ取得に失敗
     */
    @Override
    public LinkedHashMap<String, Object> getRowData() throws SQLException {

        // Advances the cursor and returns null once rows run out.
        if (!resultSet.getResultSet().next()) {
            // データがない場合は null
            return null;
        }

        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<>();

        for (int colIdx = 1; colIdx <= columnCnt; colIdx++) {
            // Keys follow select-list order. Columns sharing a name, such as two ID columns from a
            // join, collapse into one key, and the later column's value wins.
            resultMap.put(columnNameList.get(colIdx - 1), resultSet.getResultSet().getObject(colIdx));
        }

        return resultMap;
    }

    /**
     * データJOB終了後のクローズ処理
     */
    @Override
    public void close() {

        log.debug("close start.");

        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
            log.debug("resultSet closed.");
        }

        // Only a DbUtil this reader created is closed. A failure there is only logged, so the
        // reset below still runs.
        if (!isClientSession) {
            try {
                if (dbUtil != null) {
                    dbUtil.close();
                }
                log.debug("dbUtil closed.");
            } catch (SQLException e) {
                log.warn(StackTrace.getString(e));
            }
            dbUtil = null;
        }

        // All connection details, including the password, and the SQL are cleared, so a closed
        // reader holds none of them.
        isClientSession = false;
        dbUtil = null;
        url = null;
        userId = null;
        passwd = null;
        querySql = null;
        params = null;

        columnCnt = 0;
        columnNameList = null;

        log.debug("close end.");
    }

}
