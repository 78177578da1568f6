package jp.co.cyvabex.loader.reader.dataFilter;

import java.util.Map;

/**
 * 
 * 
 * Data Filter 共通Interface.<br>
 * 
 * 
 *
 * @param <K>
 * @param <V>
 */
public interface DataFilter<K, V> {
	
	/**
	 * Data Filter 初期化.<br>
	 * 
	 * 
	 * 
	 * @param loaderName ローダ名称
	 */
	void init(String loaderName) throws Exception;
	
	/**
	 * DataFilter fileter method.
	 * 
	 * 
	 * 
	 * @param columnNo column No
	 * @param target target entry
	 */
	void replaceValue(Integer columnNo, Map.Entry<K, V> target);
}
