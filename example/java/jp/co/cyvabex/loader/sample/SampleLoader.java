/*
 * Loads member rows from a headed CSV file into the sample_member table. preProcess checks the
 * file argument, connects to MySQL with the running loader's own properties, creates the table if
 * needed, empties it and builds the DAO. getDataReader returns a CSV reader for that file, each
 * row then goes through validate and, when accepted, update, and postProcess commits and reports
 * the count. getDataReader and update use fields that preProcess sets, so preProcess must run
 * first. Row maps are keyed by column number from 1: code, name, age, email, birth date.
 */
package jp.co.cyvabex.loader.sample;

import java.math.BigDecimal;
import java.sql.SQLIntegrityConstraintViolationException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.Const;
import jp.co.cyvabex.loader.Loader;
import jp.co.cyvabex.loader.db.DbUtil;
import jp.co.cyvabex.loader.db.SimpleDao;
import jp.co.cyvabex.loader.reader.CsvDataReader;
import jp.co.cyvabex.loader.reader.DataReader;
import jp.co.cyvabex.loader.util.CommonUtil;
import jp.co.cyvabex.loader.util.LoadProperties;
import jp.co.cyvabex.loader.util.LoaderFactory;
import jp.co.cyvabex.loader.validation.EmailValidation;
import jp.co.cyvabex.loader.validation.MaxLengthValidation;
import jp.co.cyvabex.loader.validation.MessageInfo;
import jp.co.cyvabex.loader.validation.MessageLevel;
import jp.co.cyvabex.loader.validation.NullOrEmptyCheckValidation;
import jp.co.cyvabex.loader.validation.NumberValidation;
import jp.co.cyvabex.loader.validation.ValidDateValidation;

/**
 * サンプルローダー
 * 引数の CSV ファイル（見出し行付き：コード,氏名,年齢,メールアドレス,生年月日）を検証し、
 * 正しい行を sample_member テーブルに登録する。
 * 接続先はローダー固有キー（NAME.dbUrl, NAME.dbUser, NAME.dbPassword）から取得する。
 */
public class SampleLoader implements Loader<Integer, String> {

	/**
	 * Shared by the birth date check in validate and the parse in update, so both read the column
	 * the same way.
	 */
	private static final String DATE_PATTERN = "yyyy/MM/dd";

	private DbUtil dbUtil = null;
	private SimpleDao<SampleMemberVO> dao = null;
	private String fileName = null;
	/**
	 * Counts only rows that update inserted; rows rejected by validate or by the duplicate check
	 * are not counted, so the sample run of 9 rows with 6 errors reports 3.
	 */
	private int insertCnt = 0;

	@Override
	public String getDisplayLoaderName() {
		return "サンプル会員取込";
	}

	@Override
	public boolean preProcess(String[] param, List<MessageInfo> warnMsgList) throws Exception {
		// With no argument the method returns before any connection is made, so dbUtil stays null,
		// which is why close checks it.
		if (param.length < 1) {
			warnMsgList.add(new MessageInfo(MessageLevel.WARN, "取込ファイルが指定されていません。"));
			return false;
		}
		fileName = param[0];

		String loaderName = LoaderFactory.getLoaderName();
		dbUtil = DbUtil.dbUtilFactory(DbUtil.DbName.MySQL);
		// URL, user and password come from keys private to the running loader's name in the loader
		// property file.
		dbUtil.connect(LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, "dbUrl"),
				LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, "dbUser"),
				LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, "dbPassword"));
		// The UNIQUE constraint on code is what makes a duplicate code fail in update.
		dbUtil.execute("CREATE TABLE IF NOT EXISTS sample_member ("
				+ "id INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(10) NOT NULL UNIQUE, name VARCHAR(20),"
				+ " age DECIMAL(6,1), email VARCHAR(100), birth_date DATE)");
		// 毎回全件を入れ替える
		dbUtil.execute("DELETE FROM sample_member");
		// Built on the same DbUtil that postProcess commits, so the delete and the inserts share
		// one connection.
		dao = new SimpleDao<>(SampleMemberVO.class, dbUtil);
		return true;
	}

	@Override
	public DataReader<Integer, String> getDataReader() throws Exception {
		CsvDataReader reader = new CsvDataReader(fileName);
		// Skips the header row of the CSV.
		reader.setFirstSkip(true);
		return reader;
	}

	@Override
	public boolean validate(Map<Integer, String> map, List<MessageInfo> warnMsgList) throws Exception {
		// Using &= instead of && runs every check even after one fails, so a bad row reports all
		// of its errors at once.
		boolean valid = NullOrEmptyCheckValidation.validate(map.get(1), "コード", warnMsgList, MessageLevel.ERROR);
		valid &= MaxLengthValidation.validate(map.get(2), 20, "氏名", warnMsgList, MessageLevel.ERROR);
		valid &= NumberValidation.validate(map.get(3), "年齢", warnMsgList, MessageLevel.ERROR);
		valid &= EmailValidation.validate(map.get(4), "メールアドレス", warnMsgList, MessageLevel.ERROR);
		valid &= ValidDateValidation.validate(map.get(5), DATE_PATTERN, "生年月日", warnMsgList, MessageLevel.ERROR);
		return valid;
	}

	@Override
	public boolean update(Map<Integer, String> map, List<MessageInfo> warnMsgList) throws Exception {
		SampleMemberVO vo = new SampleMemberVO();
		vo.setCode(map.get(1));
		vo.setName(map.get(2));
		String age = map.get(3);
		// An empty or missing age becomes SQL NULL; any other text goes to new BigDecimal, which
		// throws NumberFormatException on text that is not a number.
		vo.setAge(age == null || age.length() == 0 ? null : new BigDecimal(age));
		vo.setEmail(map.get(4));
		// A new formatter on each call means no SimpleDateFormat instance is shared between calls.
		vo.setBirthDate(CommonUtil.StrToSqlDate(map.get(5), new SimpleDateFormat(DATE_PATTERN)));
		try {
			dao.insert(vo);
		} catch (SQLIntegrityConstraintViolationException e) {
			warnMsgList.add(new MessageInfo(MessageLevel.ERROR, "コードが重複しています。（コード：" + vo.getCode() + "）"));
			return false;
		}
		insertCnt++;
		return true;
	}

	@Override
	public int postProcess(List<MessageInfo> msgList) throws Exception {
		// Commits the delete from preProcess together with every inserted row.
		dbUtil.commit();
		msgList.add(new MessageInfo(MessageLevel.INFO, insertCnt + "件を登録しました。"));
		// Always 0; the outcome of the rows is carried by the INFO message.
		return 0;
	}

	@Override
	public void close() throws Exception {
		if (dbUtil != null) {
			dbUtil.close();
		}
	}
}
