/*
 * Replaces substrings inside String column values, optionally only for chosen column numbers, and
 * then passes the same entry on to an optional chained filter. The four configuration maps and
 * sets are filled through setters before init is called. init picks the replacement map and target
 * column set for the given loader once, falling back to the defaults, and stores them in
 * targetReplaceMap and filterTarget. replaceValue depends on that: before init, targetReplaceMap
 * is null and no value is replaced.
 */
package jp.co.cyvabex.loader.reader.dataFilter;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 
 * 文字列置換処理.<br>
 * 
 * 文字列を置き換えます.<br>
 * 
 * ＜パラメータ＞<br>
 * ・defaultReplaceMap：置換文字Map(<String,String>)<br>
 * <br>
 * ・defaultTargetColumns：置換対象カラム<br>
 * ・loaderReplaceMap：置換文字Map(<String,Map<String,String>>)<br>
 * <br>
 * ・loaderTargetColumns：カラム置換対象Map<br>
 * <br>
 *
 * @param <K>
 * @param <V>
 */
public class ReplaceDataFilter<K, V> implements DataFilter<K, V> {
	
	/**
	 * logger ログ.
	 */
	private static Log log = LogFactory.getLog(ReplaceDataFilter.class);
	/**
	 * 置換文字Map.
	 */
	private Map<String, String> defaultReplaceMap = null;
	public void setDefaultReplaceMap(Map<String, String> defaultReplaceMap) {
		this.defaultReplaceMap = defaultReplaceMap;
	}
	/**
	 * 置換文字Map.
	 */
	private Map<String, Map<String, String>> loaderReplaceMap = null;
	public void setLoaderReplaceMap(
			Map<String, Map<String, String>> loaderReplaceMap) {
		this.loaderReplaceMap = loaderReplaceMap;
	}
	/**
	 * 置換対象カラム.<br>
	 */
	private Set<Integer> defaultTargetColumns = null;
	public void setDefaultTargetColumns(Set<Integer> defaultTargetColumns) {
		this.defaultTargetColumns = defaultTargetColumns;
	}
	/**
	 * 置換対象カラム.<br>
	 */
	private Map<String, Set<Integer>> loaderTargetColumns = null;
	public void setLoaderTargetColumns(Map<String, Set<Integer>> loaderTargetColumns) {
		this.loaderTargetColumns = loaderTargetColumns;
	}
	/**
	 * 連鎖フィルター
	 */
	private DataFilter<K, V> chainDataFilter = null;
	public void setChainDataFilter(DataFilter<K, V> chainDataFilter) {
		this.chainDataFilter = chainDataFilter;
	}
	
	/**
	 * 置換文字Map.<br>
	 */
	private Map<String, String> targetReplaceMap = null;
	/**
	 * 置換対象カラム.<br>
	 */
	private Set<Integer> filterTarget = null;
	/**
	 * ローダー名称
	 */
	private String loaderName = null;
	
	@Override
	public void init(String loaderName) throws Exception {
		log.info("dataFilter ReplaceDataFilter is initialized  ");
		this.loaderName = loaderName;
		// loaderName must be stored first, because both lookups below use it as the key into the
		// per-loader maps.
		targetReplaceMap = getReplaceMapTarget();
		filterTarget = getDataFilterTarget();
		
		// 連鎖DataFilterの初期化
		if (chainDataFilter != null) {
			chainDataFilter.init(loaderName);
		}
	}
	
	/**
	 * replace対象マップを取得.<br>
	 * @return
	 */
	private Map<String, String> getReplaceMapTarget() {
		// A loader entry takes precedence over the default. An entry that exists but is empty
		// turns replacement off for that loader instead of falling back to defaultReplaceMap. A
		// loader with no entry at all falls through to the default.
		if (loaderReplaceMap != null && loaderReplaceMap.size() > 0) {
			Map<String, String> target = loaderReplaceMap.get(loaderName);
			if (target != null) {
				if (target.size() > 0) {
					log.info("use ReplaceDataFilter replace Map is " + loaderName);
					return target;
				}
				log.info("ReplaceDataFilter is not used.");
				return null;
			}
		}
		// A null result makes replace() return early for every value, so the filter then only
		// forwards to the chain.
		if (defaultReplaceMap == null || defaultReplaceMap.size() == 0) {
			log.info("ReplaceDataFilter is not used.");
			return null;
		}
		
		log.info("use ReplaceDataFilter replace Map is default.");
		return defaultReplaceMap;
	}
	
	/**
	 * Data Filter対象を取得する.<br>
	 * @return
	 */
	private Set<Integer> getDataFilterTarget() {
		// Follows the same lookup order as the replacement map, but here null means every column
		// is a target. For example, with loaderTargetColumns {"A": {}} and defaultTargetColumns
		// {2}, loader A filters all columns, not only column 2.
		if (loaderTargetColumns != null && loaderTargetColumns.size() > 0) {
			Set<Integer> retSet = loaderTargetColumns.get(loaderName);
			if (retSet != null) {
				if (retSet.size() > 0) {
					log.info("use data filter target Map is " + loaderName);
					return retSet;
				} else {
					log.info("data filter target is all columns.");
					return null;
				}
			}
		}
		if (defaultTargetColumns == null || defaultTargetColumns.size() == 0) {
			log.info("data filter target is all columns.");
			return null;
		}
		log.info("use data filter target Map is default.");
		return defaultTargetColumns;
	}
	
	@Override
	public void replaceValue(Integer idx, Map.Entry<K, V> target) {
		
		// This filter's replacement runs before the chain is called, so the chained filter sees
		// the already-replaced value.
		replace(idx, target);
		
		if (chainDataFilter != null) {
			chainDataFilter.replaceValue(idx, target);
		}
	}
	
	private void replace(Integer idx, Map.Entry<K, V> target) {
		// 置換対象文字列ではない場合は処理しない
		if (!(target.getValue() instanceof String)) {
			return;
		}
		
		if (targetReplaceMap == null) {
			return;
		}
		
		String targetStr = (String)target.getValue();
		
		if (targetStr == null || targetStr.length() == 0) {
			return;
		}
		
		// idx is the column number supplied by the caller.
		if (filterTarget == null
				|| filterTarget.contains(idx)) {
			// Replacements run in the map's iteration order, and each one works on the output of
			// the one before. With {"a"->"b", "b"->"c"} iterated in that order, "a" ends up as
			// "c".
			for (Map.Entry<String, String> entry: targetReplaceMap.entrySet()) {
				targetStr = targetStr.replace(entry.getKey(), entry.getValue());
			}
			
			// The result is written back through the entry, so when the entry belongs to the row
			// map, the row itself changes.
			target.setValue((V)targetStr);
		}
	}
}
