/*
 * For each row, saves the String form of every value into a new list and, as it goes, runs the
 * DataFilter on the row's entries in place. init must come first. It looks the filter bean up
 * through BeanUtil, trying the loader-specific id before the plain one. If no bean is found it
 * uses NullDataFilter, and then it initializes the chosen filter with the loader name.
 */
package jp.co.cyvabex.loader.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.Const;
import jp.co.cyvabex.loader.reader.dataFilter.DataFilter;
import jp.co.cyvabex.loader.reader.dataFilter.NullDataFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefensiveDecorationCopy<K, V> {
	
	/**
	 * logger ログ.
	 */
	private static Log log = LogFactory.getLog(DefensiveDecorationCopy.class);

	/**
	 * DataFilter.
	 */
	private DataFilter<K, V> dataFilter = null;

	/**
	 * 初期化.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void init(String loaderName)
			throws Exception {
		// filterBeanIdをプロパティファイルから取得
		String beanId = LoadProperties.getProperty(
					Const.LOADER_PROPERTY, Const.DATA_FILTER_KEY, Const.DATA_FILTER_KEY);
		dataFilter = (DataFilter<K, V>)BeanUtil.getInstance().getPrivateBean(
			loaderName, beanId); 
		if (dataFilter == null){
			log.info("DataFilter was not used.");
			dataFilter = new NullDataFilter<K, V>();
		} else {
			log.info("DataFilter is " + dataFilter.getClass().getSimpleName());
		}
		// DataFilterInit
		dataFilter.init(loaderName);
	}

	public List<String> copyStringList(LinkedHashMap<K, V> sourceMap) throws InstantiationException, IllegalAccessException {

		List<String> saveList = new ArrayList<String>();

		// Column numbers start at 1 and advance for every entry, null ones included, so they match
		// the column numbers configured for ReplaceDataFilter.
		Integer idx = 1;
		for (Map.Entry<K, V> entry : sourceMap.entrySet()) {
			// A null value is saved as "" and is not passed to the filter.
			if (entry.getValue() == null) {
				saveList.add("");
			} else {
				
				// 実体を別のListに待避
				String wkStr = entry.getValue().toString();
				// The text is saved before filtering, so the list keeps the value as it was read.
				saveList.add(wkStr);
				
				// 元BeanのDataFilter処理実行
				dataFilter.replaceValue(idx, entry);
			}
			idx++;
		}
		return saveList;
	}
}
