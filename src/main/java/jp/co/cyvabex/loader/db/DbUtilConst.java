package jp.co.cyvabex.loader.db;

/**
 * DbUtil用定数管理
 *
 */
public class DbUtilConst {

	//----------------------------------------
	// プロパティファイル
	//----------------------------------------
	/**
	 * dbutil.properties
	 */
	public final static String DBUTIL_PROPERTY = "dbutil.properties";

	/**
	 * 文字型カラムの ’’（ブランク）をNULLとして処理するか
	 */
	public final static String BLANK_IS_NULL = "blankIsNull";
}
