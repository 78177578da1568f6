/*
 * Pairs a query's ResultSet with the PreparedStatement that produced it, so one try-with-resources
 * block can release both; DbUtil.createResultSet builds it, and DbUtil.executeQuery closes it
 * after copying the rows.
 */
package jp.co.cyvabex.loader.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ResultSet 拡張
 * 　AutoClose用に PreparedStatement を追加
 */
public class ExResultSet implements AutoCloseable {

	private static Log log = LogFactory.getLog(ExResultSet.class);

	/**
	 * ResultSet
	 */
	private ResultSet resultSet = null;
	/**
	 * PreparedStatement
	 */
	private PreparedStatement stmt = null;

	/**
	 * コンストラクタ
	 * ResultSet、PreparedStatementをセット
	 *
	 * @param resultSet ResultSet
	 * @param stmt PreparedStatement
	 */
	public ExResultSet(ResultSet resultSet, PreparedStatement stmt) {
		this.resultSet = resultSet;
		this.stmt = stmt;
	}

	/**
	 * ResultSetを返す
	 *
	 * @return ResultSet
	 */
	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * close
	 */
	@Override
	public void close() {

		log.debug("ExResultSet start.");
		// The result set is closed before its statement. A failure closing either one is logged as
		// a warning and not rethrown, so the statement still gets closed and close() never throws
		// SQLException.
		if (resultSet != null) {
			try {
				resultSet.close();
				log.debug("ResultSet closed.");
			} catch (SQLException e) {
				log.warn(StackTrace.getString(e));
			}
		}

		if (stmt != null) {
			try {
				stmt.close();
				log.debug("PreparedStatement closed.");
			} catch (SQLException e) {
				log.warn(StackTrace.getString(e));
			}
		}
		log.debug("ExResultSet end.");
	}

}
