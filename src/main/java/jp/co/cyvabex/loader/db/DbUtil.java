package jp.co.cyvabex.loader.db;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.cyvabex.loader.util.LoadProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DB操作共通ユーティリティ
 *
 */
public abstract class DbUtil implements AutoCloseable {

	private static Log log = LogFactory.getLog(DbUtil.class);

	/**
	 * Connection
	 */
	protected Connection conn = null;

	/**
	 * DB名
	 */
	public enum DbName {
		MySQL
	}

	/**
	 * 文字型カラムの ’’（ブランク）
	 * 　NULLとして処理する
	 */
	protected boolean blankIsNull = false;

	/**
	 * コンストラクタ
	 */
	public DbUtil() {
		// The flag is read once per instance. If the properties file cannot be read, only a
		// warning is logged and blank strings keep being bound as empty strings.
		try {
			String wk = LoadProperties.getProperty(DbUtilConst.DBUTIL_PROPERTY, DbUtilConst.BLANK_IS_NULL);
			// Any letter case of "true" turns the flag on, e.g. "True" or "TRUE"; every other
			// value, or no value, leaves it off.
			if (wk != null && wk.toUpperCase().equals("TRUE")) {
				this.blankIsNull = true;
			}
		} catch (IOException e) {
			log.warn("dbutil.properties is not found.");
		}
	}

	/**
	 * connect
	 *
	 * @param url
	 * @param userName
	 * @param passWord
	 * @exception SQLException
	 */
	public void connect(final String url, final String userName, final String passWord)
			throws SQLException {

		// One connection per instance; close must run before this instance can connect again.
		if (isConnect()) {
			throw new RuntimeException("DbUtil is already opened.");
		}

		conn = DriverManager.getConnection(url, userName, passWord);
		// Auto-commit is off, so every change made through this instance stays pending until
		// commit is called, and savepoints rely on this.
		conn.setAutoCommit(false);
		log.debug("db connect :" + url);
		log.debug(DbUtilConst.DBUTIL_PROPERTY + " is " + blankIsNull);
	}

	/**
	 * disconnect
	 *
	 * @exception SQLException
	 */
	@Override
	public void close() throws SQLException {
		if (conn != null) {
			conn.close();
			conn = null;
		log.debug("db disconnect");
		}
	}

	/**
	 * 接続状態を返却
	 *
	 * @return 接続ステータス
	 */
	public boolean isConnect() {
		if (conn != null) {
			return true;
		}
		return false;
	}

	/**
	 * SQLを実行し、SELECT文の結果を返却する
	 *
	 * @param sql
	 * @return SELECT文の結果
	 * @exception SQLException
	 */
	public List<Map<String, Object>> executeQuery(String sql) throws SQLException {
		return this.executeQuery(sql, (List<Object>)null);
	}

	/**
	 * SQLを実行し、SELECT文の結果を返却する
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ
	 * @return SELECT文の結果
	 * @exception SQLException
	 */
	public List<Map<String, Object>> executeQuery(String sql, Object[] params) throws SQLException {
		// The array must not be null because Arrays.asList rejects it; use the List overload with
		// null for no parameters.
		return this.executeQuery(sql, Arrays.asList(params));
	}

	/**
	 * SQLを実行し、SELECT文の結果を返却する
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ、不要の場合は null を指定する
	 * @return SELECT文の結果
	 * @exception SQLException
	 */
	public List<Map<String, Object>> executeQuery(String sql, List<Object> params) throws SQLException {

		// try-with-resources closes both the result set and its statement, also when the duplicate
		// label check throws.
		try (ExResultSet result = createResultSet(sql, params);) {

			//カーソルが最終行の後にある場合はNULLを返す。
			if (result.getResultSet().isAfterLast()) {
				return null;
			}

			//カラム情報取得
			int columnCnt = result.getResultSet().getMetaData().getColumnCount();
			// The set detects duplicate labels; the list keeps column order so that index colIdx
			// maps back to its label.
			Set<String> columnNameSet = new HashSet<String>();
			List<String> columnNameList = new ArrayList<String>();

			for (int colIdx = 1; colIdx <= columnCnt; colIdx++) {
				// The label honours aliases, so "SELECT a.ID, b.ID AS B_ID" gives the keys ID and
				// B_ID.
				String wkColName = result.getResultSet().getMetaData().getColumnLabel(colIdx);
				columnNameList.add(wkColName);
				columnNameSet.add(wkColName);
			}

			//カラム別名の重複をチェック
			if (columnCnt != columnNameSet.size()) {
				throw new RuntimeException("Map キーが重複しました。　カラム毎の別名を使用してください。");
			}

			// When the cursor check passes but no row follows, the result is an empty list rather
			// than null.
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

			while(result.getResultSet().next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int colIdx = 1; colIdx <= columnCnt; colIdx++) {
					// Values come from getObject, so their Java types depend on the driver and the
					// column type.
					map.put(columnNameList.get(colIdx - 1), result.getResultSet().getObject(colIdx));
				}
				resultList.add(map);
			}
			return resultList;
		}
	}

	/**
	 * SELECTを実行する
	 * 　レコードが存在しない場合でもnullを返さないのでResultSet#next() で
	 * 　レコードの存在確認を行う必要あり。
	 *
	 * @param sql
	 * @return ExResultSet SELECT文の結果
	 * @exception SQLException
	 */
	public ExResultSet createResultSet(String sql) throws SQLException {
		return createResultSet(sql, (List<Object>)null);
	}

	/**
	 * SELECTを実行する
	 * 　レコードが存在しない場合でもnullを返さないのでResultSet#next() で
	 * 　レコードの存在確認を行う必要あり。
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ
	 * @return ExResultSet SELECT文の結果
	 * @exception SQLException
	 */
	public ExResultSet createResultSet(String sql, Object[] params) throws SQLException {
		return createResultSet(sql, Arrays.asList(params));
	}

	/**
	 * SELECTを実行する
	 * 　レコードが存在しない場合でもnullを返さないのでResultSet#next() で
	 * 　レコードの存在確認を行う必要あり。
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ、不要の場合は null を指定する
	 * @return ExResultSet SELECT文の結果
	 * @exception SQLException
	 */
	public ExResultSet createResultSet(String sql, List<Object> params) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		// The caller owns the returned ExResultSet and must close it; closing it also closes the
		// statement.
		try {
			stmt = conn.prepareStatement(sql);
			setParamters(stmt, params);
			resultSet = stmt.executeQuery();
		return new ExResultSet(resultSet, stmt);
		} catch (SQLException | RuntimeException e) {
			// On failure no ExResultSet exists to close the statement, so it is closed here before
			// rethrowing.
			if (stmt != null) {
				stmt.close();
			}
			throw e;
		}
	}

	/**
	 * SQLを実行する
	 *
	 * @param sql
	 * @return 更新されたレコード数
	 * @exception SQLException
	 */
	public int execute(String sql) throws SQLException {
		return execute(sql, (List<?>)null);
	}

	/**
	 * SQLを実行する
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ
	 * @return 更新されたレコード数
	 * @exception SQLException
	 */
	public int execute(String sql, Object[] params) throws SQLException {
		return execute(sql, Arrays.asList(params));
	}

	/**
	 * SQLを実行する
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ、不要の場合は null を指定する
	 * @return 更新されたレコード数
	 * @exception SQLException
	 */
	public int execute(String sql, List<?> params) throws SQLException {

		try (PreparedStatement stmt = conn.prepareStatement(sql)) {

			setParamters(stmt, params);
			return stmt.executeUpdate();
		}
	}

	/**
	 * INSERTを実行する
	 * 　採番されたIDをすべて取得する。
	 *
	 * @param sql
	 * @return 採番されたIDのリスト
	 * @exception SQLException
	 */
	public abstract List<Long> insertAndGetGeneratedKey(String sql) throws SQLException;

	/**
	 * INSERTを実行する
	 * 　採番されたIDをすべて取得する。
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ
	 * @return 採番されたIDのリスト
	 * @exception SQLException
	 */
	public abstract List<Long> insertAndGetGeneratedKey(String sql, Object[] params) throws SQLException;

	/**
	 * INSERTを実行する
	 * 　採番されたIDをすべて取得する。
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ、不要の場合は null を指定する
	 * @return 採番されたIDのリスト
	 * @exception SQLException
	 */
	public abstract List<Long> insertAndGetGeneratedKey(String sql, List<?> params) throws SQLException;

	/**
	 * PreparedStatement に値をセットする。
	 *
	 * @param stmt PreparedStatement
	 * @param params 値パラメータ
	 * @exception SQLException
	 */
	protected void setParamters(PreparedStatement stmt, List<?> params) throws SQLException {
		// JDBC parameter indexes start at 1, and the list order must match the order of the ?
		// placeholders.
		int idx = 1;

		if (params == null || params.isEmpty()) {
			return;
		}

		for (Object param : params) {
			if (param instanceof String) {
				// With blankIsNull on, only "" becomes SQL NULL; strings holding spaces are bound
				// unchanged.
				if (blankIsNull && "".equals(param)) {
					param = null;
				}
				stmt.setString(idx, (String)param);
			} else if (param instanceof Integer) {
				stmt.setInt(idx, (Integer)param);
			} else if (param instanceof Long) {
				stmt.setLong(idx, (Long)param);
			} else if (param instanceof BigDecimal) {
				stmt.setBigDecimal(idx, (BigDecimal)param);
			} else if (param instanceof Float) {
				stmt.setFloat(idx, (Float)param);
			} else if (param instanceof Double) {
				stmt.setDouble(idx, (Double)param);
			} else if (param instanceof java.sql.Timestamp) {
				stmt.setTimestamp(idx, (Timestamp)param);
			} else if (param instanceof java.sql.Date) {
				stmt.setDate(idx, (Date)param);
			} else if (param instanceof java.sql.Time) {
				stmt.setTime(idx, (Time)param);
			} else if (param instanceof byte[]) {
				stmt.setBytes(idx, (byte[])param);
			} else {
				// A null of any Java type is bound through setString, so it goes out as a
				// string-typed NULL.
				if (param == null) {
					stmt.setString(idx, null);
				} else {
					// Types not listed above, such as Boolean or java.util.Date, fail here before
					// the statement runs.
					throw new RuntimeException("Bad Parameter Type");
				}
			}
			idx++;
		}
	}

	/**
	 * コミット
	 *
	 * @exception SQLException
	 */
	public void commit() throws SQLException {
		conn.commit();
	}

	/**
	 * ロールバック
	 *
	 * @exception SQLException
	 */
	public void rollback() throws SQLException {
		conn.rollback();
	}

	/**
	 * セーブポイントを設定する
	 *
	 * @param key セーブ名
	 * @return Savepoint
	 * @exception SQLException
	 */
	public Savepoint savepoint(String key) throws SQLException {
		// A savepoint lives inside the open transaction; rollback(savepoint) undoes only the work
		// done after it.
		return conn.setSavepoint(key);
	}
	/**
	 * セーブポイントにロールバックする
	 *
	 * @param savepoint ロールバック対象セーブポイント
	 * @exception SQLException
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		conn.rollback(savepoint);
	}

	/**
	 * DbUtilのインスタンスを返却する
	 *
	 * @param dbName DB名
	 * @return DbUtil DB別インスタンス
	 * @exception なし
	 */
	public static DbUtil dbUtilFactory(DbName dbName) {

		// Every DbName constant needs a case here, or the factory returns null for it.
		switch (dbName) {
			case MySQL:
				return new DbUtilMySQL();
			default:
				return null;
		}
	}
}
