/*
 * Builds fixed INSERT, UPDATE and DELETE statements for one annotated value class once, in the
 * constructor, then binds values read through public getters and runs them through the shared
 * DbUtil. The constructor fills two insertion-ordered maps from field annotations, one for bound
 * columns and one for key columns. The SQL builders and the per-call parameter loops both walk
 * these maps in the same order, which keeps each "?" matched to its value. The DbUtil must already
 * be connected before insert, update or delete is called, and committing is left to the caller.
 */
package jp.co.cyvabex.loader.db;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.db.annotation.BindField;
import jp.co.cyvabex.loader.db.annotation.BindKeyField;
import jp.co.cyvabex.loader.db.annotation.BindTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 簡単DAO
 * 　条件指定での取得・削除以外に対応
 * 　VO に付与されたアノテーションを基に動的にSQLを生成する。
 * 　テーブル型クラス用ユーティリティ
 *
 * ＜＜＜利用パターン＞＞＞
 *
 * DbUtil dbUtil = DbUtil.dbUtilFactory(DbName.MySQL);
 * dbUtil.connect("jdbc:mysql://localhost/sampledb", "user", "");
 * SimpleDao<SampleVO> dao = new SimpleDao<SampleVO>(SampleVO.class, dbUtil);
 *
 * dao.insert(vo);
 * dao.delete(vo);
 * dao.update(vo);
 *
 *
 * 注意　:　コンストラクタではVO のアノテーションを読み取ります。
 * 　　　　　SQLの生成時に一回だけリフレクションを行い、固定のSQLを生成します
 * 　　　　　Beanのパラメータが動的に変わることのないよう注意してください。
 *
 */
public class SimpleDao<T> {

	private static Log log = LogFactory.getLog(SimpleDao.class);

	/**
	 * DB接続
	 */
	private DbUtil dbUtil;
	/**
	 * テーブル名
	 */
	private String tableName = null;
	/**
	 * キーフィールド
	 * 　key :  Java側Beansパラメータ名、value : 物理カラム名
	 */
	private Map<String, String> keyFields = new LinkedHashMap<String, String>();
	/**
	 * フィールド
	 * 　key :  Java側Beansパラメータ名、value : 物理カラム名
	 */
	private Map<String, String> dbFields = new LinkedHashMap<String, String>();
	/**
	 * SQL生成時のバッファ初期サイズ
	 */
	private final int SQL_BUFF_SIZE = 2048;

	/**
	 * INSERT文
	 */
	private String insSql = null;

	/**
	 * UPDATE文
	 */
	private String updSql = null;

	/**
	 * DELETE文
	 */
	private String delSql = null;

	/**
	 * コンストラクタ
	 * 　クラスに付与された　BindTable アノテーションをもとに用意された各SQLを生成する。
	 *
	 * @param cls テーブルクラス
	 * @param dbutil DbUtil
	 */
	public SimpleDao(Class<T> cls, DbUtil dbutil) {
		this.dbUtil = dbutil;

		//テーブル名を取得
		tableName = cls.getAnnotation(BindTable.class).value();

		//フィールドを取得
		Field[] fields = cls.getDeclaredFields();

		// Only declared fields are read, so annotations on superclass fields are ignored.
		// getDeclaredFields returns fields in no particular order, and that order becomes the
		// column order shared by all three statements and parameter lists of this instance.
		for(Field field : fields) {

			//フィールドからアノテーションを取得
			Annotation[] annotations = field.getDeclaredAnnotations();

			//アノテーション別の処理
			for(Annotation annotation : annotations) {

				String vofieldName = field.getName();
				String dbFieldName = null;

				if (annotation.annotationType().equals(BindField.class)) {

					dbFieldName = ((BindField)annotation).value();
					dbFields.put(vofieldName, dbFieldName);
				}

				if (annotation.annotationType().equals(BindKeyField.class)) {

					String keyFieldName = ((BindKeyField)annotation).value();

					// An empty BindKeyField value borrows the column name from the same field's
					// BindField, so a field with BindField("user_id") and an empty BindKeyField
					// becomes key column user_id; without a BindField the constructor throws. A
					// field carrying both annotations lands in both maps, so its column appears in
					// the UPDATE SET list and also in the WHERE clause.
					if (!keyFieldName.equals("")) {
						keyFields.put(vofieldName, keyFieldName);
					} else {

						//BindKeyFieldのvalueが空の場合はBindFieldのvalueをキーのカラム名として扱う。
						BindField bindField = field.getAnnotation(BindField.class);

						if (bindField == null) {
							throw new RuntimeException("key field name is not defined.");
						}

						keyFieldName = bindField.value();
						keyFields.put(vofieldName, keyFieldName);
					}
				}
			}

		}

		//INSERT、UPDATE、DELETEのSQLを生成
		insSql = createInsertSQL();
		log.debug(insSql);

		updSql = createUpdateSQL();
		log.debug(updSql);

		delSql = createDeleteSQL();
		log.debug(delSql);
	}

	/**
	 * INSERT処理
	 *
	 * @param value DTO
	 * @return Long 採番されたID
	 * @exception NoSuchMethodException,SecurityException,
	 *            IllegalAccessException, IllegalArgumentException,
	 *            InvocationTargetException,SQLException,RuntimeException
	 */
	public Long insert(T value) throws NoSuchMethodException,
		SecurityException, IllegalAccessException, IllegalArgumentException,
		InvocationTargetException, SQLException {

		// Values follow dbFields order, matching the columns written by createInsertSQL. A getter
		// name is "get" plus the field name with its first letter upper-cased, so field userId
		// needs getUserId(); a missing getter throws NoSuchMethodException, and a returned type
		// that setParamters does not handle throws RuntimeException.
		List<Object> params = new ArrayList<Object>();

		//INSERTパラメータの値を取得
		for (Map.Entry<String, String> e : dbFields.entrySet()){

			//Getterメソッド名
			String methodName = "get" + e.getKey().substring(0, 1).toUpperCase() + e.getKey().substring(1);

			//Getterメソッド
			Method method = value.getClass().getMethod(methodName);

			//Getterメソッドを実行
			params.add(method.invoke(value, (Object[])null));
		}

		// Only the first generated key is returned; when the driver reports no generated key, the
		// result is null.
		List<Long> idList = dbUtil.insertAndGetGeneratedKey(insSql, params);

		if (idList != null && idList.size() != 0) {
			return idList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * UPDATE処理
	 *
	 * @param value DTO
	 * @exception NoSuchMethodException,SecurityException,
	 *            IllegalAccessException, IllegalArgumentException,
	 *            InvocationTargetException,SQLException,RuntimeException
	 */
	public void update(T value) throws NoSuchMethodException,
		SecurityException, IllegalAccessException, IllegalArgumentException,
		InvocationTargetException, SQLException {

		// SET values are gathered first and key values after, matching the placeholder order in
		// updSql. For columns a,b and key id the statement is UPDATE t SET a=?,b=? WHERE id=?, and
		// the list is [a, b, id].
		List<Object> params = new ArrayList<Object>();

		//SETパラメータの値を取得
		for (Map.Entry<String, String> e : dbFields.entrySet()){

			//Getterメソッド名
			String methodName = "get" + e.getKey().substring(0, 1).toUpperCase() + e.getKey().substring(1);

			//Getterメソッド
			Method method = value.getClass().getMethod(methodName);

			//Getterメソッドを実行
			params.add(method.invoke(value, (Object[])null));
		}

		//WHEREパラメータの値を取得
		for (Map.Entry<String, String> e : keyFields.entrySet()){

			//Getterメソッド名
			String methodName = "get" + e.getKey().substring(0, 1).toUpperCase() + e.getKey().substring(1);

			//Getterメソッド
			Method method = value.getClass().getMethod(methodName);

			//Getterメソッドを実行
			params.add(method.invoke(value, (Object[])null));
		}

		//更新処理を実行
		dbUtil.execute(updSql, params);
	}

	/**
	 * DELETE処理
	 *
	 * @param value DTO
	 * @exception NoSuchMethodException,SecurityException,
	 *            IllegalAccessException, IllegalArgumentException,
	 *            InvocationTargetException,SQLException,RuntimeException
	 */
	public void delete(T value) throws NoSuchMethodException,
		SecurityException, IllegalAccessException, IllegalArgumentException,
		InvocationTargetException, SQLException {

		// Only key values are bound, in keyFields order. The row count from execute is not
		// returned, so a call that matches no row is not reported.
		List<Object> params = new ArrayList<Object>();

		//WHEREパラメータの値を取得
		for (Map.Entry<String, String> e : keyFields.entrySet()){

			//Getterメソッド名
			String methodName = "get" + e.getKey().substring(0, 1).toUpperCase() + e.getKey().substring(1);

			//Getterメソッド
			Method method = value.getClass().getMethod(methodName);

			//Getterメソッドを実行
			params.add(method.invoke(value, (Object[])null));
		}

		//削除処理を実行
		dbUtil.execute(delSql, params);
	}

	/**
	 * INSERT文を生成する
	 *
	 * @return String INSERT文
	 */
	private String createInsertSQL() {

		// For dbFields {name→user_name, age→user_age} and table users this yields INSERT INTO
		// users (user_name,user_age) values (?,?), with colList growing by one "?" per column in
		// step with the column list.
		StringBuffer buff = new StringBuffer(SQL_BUFF_SIZE);

		//テーブル名を追加
		buff.append("INSERT INTO " + tableName + " (");
		boolean firstFlg = true;
		String colList = "";

		for (Map.Entry<String, String> e : dbFields.entrySet()){
			if (!firstFlg) {
				buff.append(",");
				colList = colList + ",";
			}
			buff.append(e.getValue());
			colList = colList + "?";

			firstFlg = false;
		}

		buff.append(") values (" + colList + ")");

		return buff.toString();
	}

	/**
	 * UPDATE文を生成する
	 *
	 * @return String UPDATE文
	 */
	private String createUpdateSQL() {

		// The SET list comes from dbFields and the WHERE list from keyFields, joined by AND, in
		// the same order that update() gathers its values.
		StringBuffer buff = new StringBuffer(SQL_BUFF_SIZE);

		//値をバインド変数化するので１度でSqlが生成できます。

		//テーブル名を追加
		buff.append("UPDATE " + tableName + " SET ");
		boolean firstFlg = true;

		for (Map.Entry<String, String> e : dbFields.entrySet()){
			if (!firstFlg) {
				buff.append(",");
			}
			buff.append(e.getValue() + "=?");
			firstFlg = false;
		}

		buff.append(" WHERE ");
		firstFlg = true;
		for (Map.Entry<String, String> e : keyFields.entrySet()){
			if (!firstFlg) {
				buff.append(" AND ");
			}
			buff.append(e.getValue() + "=?");
			firstFlg = false;
		}

		return buff.toString();
	}

	/**
	 * DELETE文を生成する
	 *
	 * @return String DELETE文
	 */
	private String createDeleteSQL() {

		// Rows are matched on key columns only; key id on table users gives DELETE FROM users
		// WHERE id=?.
		StringBuffer buff = new StringBuffer(SQL_BUFF_SIZE);
		boolean firstFlg = true;

		//テーブル名を追加
		buff.append("DELETE FROM " + tableName + " WHERE ");

		for (Map.Entry<String, String> e : keyFields.entrySet()){
			if (!firstFlg) {
				buff.append(" AND ");
			}
			buff.append(e.getValue() + "=?");
			firstFlg = false;
		}

		return buff.toString();
	}
}
