/*
 * Trims leading and trailing blanks from String values in place, using CommonUtil.trim: characters
 * at or below the half-width space, and the full-width space. It then hands the entry to an
 * optional chained filter, whose init it also calls. Every column is processed, because idx is
 * only passed along to the chain.
 */
package jp.co.cyvabex.loader.reader.dataFilter;

import java.util.Map;

import jp.co.cyvabex.loader.util.CommonUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 
 * 文字列Trim処理.<br>
 * 
 * 文字列を置き換えます.<br>
 * 
 * ＜パラメータ＞<br>
 * <br>
 *
 * @param <K>
 * @param <V>
 */
public class TrimDataFilter<K, V> implements DataFilter<K, V> {

	/**
	 * logger ログ.
	 */
	private static Log log = LogFactory.getLog(TrimDataFilter.class);
	/**
	 * 連鎖フィルター
	 */
	private DataFilter<K, V> chainDataFilter = null;
	public void setChainDataFilter(DataFilter<K, V> chainDataFilter) {
		this.chainDataFilter = chainDataFilter;
	}
	
	@Override
	public void init(String loaderName) throws Exception {
		log.info("dataFilter TrimDataFilter is initialized  ");
		
		// 連鎖DataFilterの初期化
		if (chainDataFilter != null) {
			chainDataFilter.init(loaderName);
		}
	}
	
	@Override
	public void replaceValue(Integer idx, Map.Entry<K, V> target) {
		
		// 置換対象文字列ではない場合は処理しない
		if (target.getValue() instanceof String) {
			
			String targetStr = (String)target.getValue();
			
			target.setValue((V)CommonUtil.trim(targetStr));
			
		}
		
		// The chain runs after trimming, so a chained ReplaceDataFilter matches against the
		// trimmed text.
		if (chainDataFilter != null) {
			chainDataFilter.replaceValue(idx, target);
		}
	}
}
