package jp.co.cyvabex.loader.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MySQL用 DB操作ユーティリティ
 *
 */
public class DbUtilMySQL extends DbUtil {

	/**
	 * INSERTを実行する
	 * 　採番されたIDをすべて取得する。
	 *
	 * @param sql
	 * @return 採番されたIDのリスト
	 * @exception SQLException
	 */
	@Override
	public List<Long> insertAndGetGeneratedKey(String sql) throws SQLException {

		return insertAndGetGeneratedKey(sql, (List<?>)null);
	}

	/**
	 * INSERTを実行する
	 * 　採番されたIDをすべて取得する。
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ
	 * @return 採番されたIDのリスト
	 * @exception SQLException
	 */
	@Override
	public List<Long> insertAndGetGeneratedKey(String sql, Object[] params) throws SQLException {

		// The array must not be null, because Arrays.asList rejects it.
		return insertAndGetGeneratedKey(sql, Arrays.asList(params));
	}

	/**
	 * INSERTを実行する
	 * 　採番されたIDをすべて取得する。
	 *
	 * @param sql
	 * @param params SQLコンパイル用の動的パラメータ、不要の場合は null を指定する
	 * @return 採番されたIDのリスト
	 * @exception SQLException
	 */
	@Override
	public List<Long> insertAndGetGeneratedKey(String sql, List<?> params) throws SQLException {

		List<Long> generatedKeyList = new ArrayList<Long>();

		// RETURN_GENERATED_KEYS must be requested here, or getGeneratedKeys has nothing to read.
		try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {

			setParamters(stmt, params);
			stmt.executeUpdate();

			try (ResultSet result = stmt.getGeneratedKeys();) {

				// One key per inserted row, read from the first column as a long; a multi-row
				// INSERT yields several keys, and an insert that generates none yields an empty
				// list.
				while(result.next()){
					generatedKeyList.add(result.getLong(1));
				}
			}

			return generatedKeyList;
		}
	}
}
