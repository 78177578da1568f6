/*
 * Runs one loader from start to finish. It opens the application log, calls preProcess, then reads
 * every row from the loader's DataReader. Each row is validated and then updated, and rows that
 * fail either step go to the bad file; postProcess runs last and the summary counts are logged.
 * All loader methods fill one shared message list, which writeLoaderMessage drains after each call
 * while counting errors and warnings into loaderStatus. The log writer, data reader and bad-file
 * writer are each closed by try-with-resources.
 */
package jp.co.cyvabex.loader.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyvabex.loader.Const;
import jp.co.cyvabex.loader.ExtStatus;
import jp.co.cyvabex.loader.Loader;
import jp.co.cyvabex.loader.LoaderStatus;
import jp.co.cyvabex.loader.annotation.NotSummaryLog;
import jp.co.cyvabex.loader.aplLog.AplLogWriter;
import jp.co.cyvabex.loader.aplLog.NullAplLogWriter;
import jp.co.cyvabex.loader.badFile.BadFileWriter;
import jp.co.cyvabex.loader.badFile.NullBadFileWriter;
import jp.co.cyvabex.loader.reader.DataReader;
import jp.co.cyvabex.loader.reader.IsHeaderSupport;
import jp.co.cyvabex.loader.validation.MessageInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultLoaderController implements LoaderController {
	
	/**
	 * ログ
	 */
	private static Log log = LogFactory.getLog(DefaultLoaderController.class);
	
	/**
	 * ローダーの執行ステータス
	 */
	protected LoaderStatus loaderStatus = new LoaderStatus();
	
	@Override
	public <K, V> ExtStatus execute(
			String[] args,
			Loader<K, V> loader,
			String loaderName)  throws Exception {
		
		log.info(loaderName + " start.");
		/**
		 * 実行履歴タイトル用.
		 */
		String title = null;
		/**
		 * メッセージ情報.
		 */
		List<MessageInfo> messages = new ArrayList<MessageInfo>();

		// アプリケーションログの初期化
		AplLogWriter aplLogWriter = getAplLogWriter(loaderName);
		
		// The inner try/finally sits inside this block, so the summary is written before the log
		// writer is closed.
		try (AplLogWriter autoCloseAplLogWriter = aplLogWriter) {
		
			// アプリケーションログファイル名
			aplLogWriter.open(loaderName, loader.getDisplayLoaderName());
			loaderStatus.setAplLogFileName(aplLogWriter.getAplLogFileName());

			// 画面表示用ローダー名称を編集する
			{
				String displayName = loader.getDisplayLoaderName();
				if (displayName == null || displayName.length() == 0) {
					displayName = loaderName;
				} else {
					displayName = displayName + "(" + loaderName + ")";
				}
				loaderStatus.setDisplayLoaderName(displayName);
			}
			
			try {
				
				aplLogWriter.headerWrite();

				log.info(loaderName + " preProcess() start.");
				// preProcess messages are written without a row number. A false result ends the
				// run with EXT_CANCEL, and the finally block below still runs.
				boolean preRet = loader.preProcess(args, messages);
				writeLoaderMessage(messages, null, aplLogWriter);
				if (preRet == false) {
					aplLogWriter.write("処理がキャンセルされました");
					return ExtStatus.EXT_CANCEL;
				}
				log.info(loaderName + " preProcess() end.");
				
				// The summary stays off unless a data reader exists and the loader class lacks
				// NotSummaryLog.
				loaderStatus.setUseSummary(false);
				
				// データリーダの初期化
				DataReader<K, V> dataReader = loader.getDataReader();
				try (DataReader<K, V> autoCloseDataReader = dataReader) {
				
					// BadFileWriterの初期化
					// ※　現時点はローダー毎個別設定
					BadFileWriter badFileWriter = getBadFileWriter(loaderName);
					try(BadFileWriter autoCloseBadFileWriter = badFileWriter) {
						
						// データリーダ、BadFileWriterオープン
						if (dataReader != null) {
							
							// Summary Logを出力するか
							if (chkUseSummaryLog(loader)) {
								loaderStatus.setUseSummary(true);
							} else {
								log.info("Summary Log is not outputed.");
							}
							
							log.debug("DataReader open start.");
							// The reader is opened before the bad-file writer.
							dataReader.open();
							
							log.debug("BadFileWriter open start.");
							badFileWriter.open(loaderName);
							
							// This is the number of header rows the reader skipped. It is added to
							// the record count so that messages show file row numbers. With one
							// header row, the third record is reported as row 4.
							int offsetCnt = getOffsetCnt(dataReader);
							
							// 実体複製クラスの初期化
							log.debug("DefensiveDecorationCopy start.");
							DefensiveDecorationCopy<K, V> defensiveCopy = new DefensiveDecorationCopy<K, V>();
							// The data filter is resolved and initialized once per run, not once
							// per row.
							defensiveCopy.init(loaderName);
							
							log.info("処理対象データ読込開始("
								 + dataReader.getClass().getSimpleName() + ")");

							try {

								LinkedHashMap<K, V> rowData;
								while ((rowData = dataReader.getRowData()) != null) {
		
									loaderStatus.incRecCnt();
									// The copy is taken before validation. It holds the raw text
									// while rowData is filtered in place, so bad-file lines keep
									// the unfiltered values.
									List<String> copyRowData = defensiveCopy.copyStringList(rowData);
									
									//----------------------------------
									// Validate処理
									//----------------------------------
									boolean valid = loader.validate(rowData, messages);
									// Because the row number is not null, these messages are
									// logged but not kept in loaderStatus's info messages.
									writeLoaderMessage(messages, loaderStatus.getRecCnt() + offsetCnt, aplLogWriter);
									if (!valid) {
										// Validate ＮＧ ⇒ BadFile出力
										badFileWriter.write(copyRowData);
										// A row that fails validation is never passed to update.
										continue;
									}
									
									//----------------------------------
									// Upsert処理
									//----------------------------------
									valid = loader.update(rowData, messages);
									writeLoaderMessage(messages, loaderStatus.getRecCnt() + offsetCnt, aplLogWriter);
									if (!valid) {
										// Update ＮＧ ⇒ BadFile出力
										badFileWriter.write(copyRowData);
										continue;
									}
		
									// The OK count rises only when both validate and update
									// succeed. The NG count instead rises once per ERROR message,
									// so a failing row with two errors counts twice.
									loaderStatus.incOkCnt();
									
								}

							} catch (Exception e) {
								// Uses the same row numbering as the per-row messages.
								String errMsg = (offsetCnt + loaderStatus.getRecCnt()) + "件目のレコードでシステムエラーが発生しました。";
								log.error(errMsg);
								aplLogWriter.write(errMsg);
								// Rethrown to the outer catch, which logs again, turns the summary
								// off and rethrows to the caller.
								throw e;
							} finally {
								log.info("ロード対象データ読込終了");
							}
						}
					}
					
				}
				
				log.info(loaderName + " postProcess() start.");
				loaderStatus.setPostProcessResult(loader.postProcess(messages));
				log.info(loaderName + " postProcess() end.");
				writeLoaderMessage(messages, null, aplLogWriter);
				
			} catch (Exception e) {
				String errMsg = "バッチ処理を中断します。 (エラー：" + e.getMessage() + ")";
				log.error(errMsg);
				aplLogWriter.write(errMsg);
				// After a failure no summary counts are written.
				loaderStatus.setUseSummary(false);
				throw e;
			} finally {
				// Writes any messages left by the step that threw or returned early.
				writeLoaderMessage(messages, null, aplLogWriter);

				// サマリログ出力設定がTrueの場合にサマリログ出力
				if (loaderStatus.isUseSummary()) {
					// Titles are looked up per loader and replace LoaderStatus's titles only when
					// non-empty.
					title = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.REC_CNT_TITLE_KEY);
					if (title != null && title.length() > 0) {
						loaderStatus.setRecCntTitle(title);
					}
					title = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.OK_CNT_TITLE_KEY);
					if (title != null && title.length() > 0) {
						loaderStatus.setOkCntTitle(title);
					}
					title = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.NG_CNT_TITLE_KEY);
					if (title != null && title.length() > 0) {
						loaderStatus.setNgCntTitle(title);
					}
					title = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.WARN_CNT_TITLE_KEY);
					if (title != null && title.length() > 0) {
						loaderStatus.setWarnCntTitle(title);
					}
					
					// Produces, for example, "title:10, title:8, title:2, title:1" using the four
					// titles in order.
					String msg =
							loaderStatus.getRecCntTitle() + ":" + loaderStatus.getRecCnt() + ", "
							+ loaderStatus.getOkCntTitle() + ":" + loaderStatus.getOkCnt() + ", "
							+ loaderStatus.getNgCntTitle() + ":" + loaderStatus.getNgCnt() + ", "
							+ loaderStatus.getWarnCntTitle() + ":" +  loaderStatus.getWarnCnt();
						log.info(msg);
						aplLogWriter.write(msg);
				}
			}
			
			log.info(loaderName + " end.");
			return ExtStatus.EXT_SUCCESS;

		}
	}

	/**
	 * 実行ログWriter
	 * @param messages
	 * @param cnt
	 * @param aplLogWriter
	 * @throws Exception
	 */
	protected void writeLoaderMessage(List<MessageInfo> messages, Long cnt, AplLogWriter aplLogWriter) throws Exception {
		// Every message is prefixed with its level's text. ERROR raises the NG count and WARN
		// raises the warning count; INFO raises neither.
		if (messages != null && messages.size() > 0) {
			for(MessageInfo messageInfo: messages) {
				String msg = messageInfo.getLevel().getMsg();
				switch(messageInfo.getLevel()) {
				case ERROR:
					if (cnt != null) {
						msg += "(" + cnt + "行目)：" + messageInfo.getMessage();
					} else {
						msg += "：" + messageInfo.getMessage();
					}
					loaderStatus.incNgCnt();
					log.error(msg);
					break;
				case INFO:
					if (cnt != null) {
						msg += "(" + cnt + "行目)：" + messageInfo.getMessage();
					} else {
						msg += "：" + messageInfo.getMessage();
					}
					log.info(msg);
					break;
				case WARN:
					if (cnt != null) {
						msg += "(" + cnt + "行目)：" + messageInfo.getMessage();
					} else {
						msg += "：" + messageInfo.getMessage();
					}
					loaderStatus.incWarnCnt();
					log.warn(msg);
					break;
				}
				if (aplLogWriter != null) {
					aplLogWriter.write(msg);
				}
			}
			// Only messages written outside row processing are kept in loaderStatus.
			if (cnt == null) {
				loaderStatus.addInfoMsg(messages);
			}
			// Clearing the list stops the next call from writing the same messages again.
			messages.clear();
		}
	}

	protected BadFileWriter getBadFileWriter(String loaderName) throws IOException {

		BadFileWriter writer;
		String writerId = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.BAD_FILE_WRITER_KEY, Const.BAD_FILE_WRITER_KEY);
		// The loader-prefixed bean id is tried first. Without a bean, NullBadFileWriter is used so
		// later calls need no null checks.
		writer = (BadFileWriter)BeanUtil.getInstance().getPrivateBean(loaderName, writerId);
		if (writer != null) {
			log.info("BadFileWriter is " + writer.getClass().getSimpleName());
		} else {
			log.info("BadFileWriter is not used.");
			writer = new NullBadFileWriter();
		}
		return writer;
	}
	
	protected AplLogWriter getAplLogWriter(String loaderName) throws IOException {

		AplLogWriter writer;
		String writerId = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.APL_LOG_WRITER_KEY, Const.APL_LOG_WRITER_KEY);
		// Falls back to NullAplLogWriter in the same way.
		writer = (AplLogWriter)BeanUtil.getInstance().getPrivateBean(loaderName, writerId);
		if (writer != null) {
			log.info("AplLogWriter is " + writer.getClass().getSimpleName());
		} else {
			log.info("AplLogWriter is not used.");
			writer = new NullAplLogWriter();
		}
		return writer;
	}

	@Override
	public LoaderStatus getLoaderStatus() {
		return loaderStatus;
	}

	private <K, V> int getOffsetCnt(DataReader<K, V> dataReader) {
		int ret = 0;
		
		// Readers that do not implement IsHeaderSupport give an offset of 0.
		if (dataReader instanceof IsHeaderSupport) {
			IsHeaderSupport support = (IsHeaderSupport)dataReader;
			ret = support.getSkipRecCount();
		}
		
		return ret;
	}

	private <K, V> boolean chkUseSummaryLog(Loader<K, V> loader) {
		boolean ret = false;
		
		if (loader.getClass().getAnnotation(NotSummaryLog.class) == null) {
			ret = true;
		}
		
		return ret;
	}
}
