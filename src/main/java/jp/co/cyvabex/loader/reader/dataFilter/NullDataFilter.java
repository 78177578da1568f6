package jp.co.cyvabex.loader.reader.dataFilter;

import java.util.Map;

/**
 * 
 * 
 * Data Filter(NULL).<br>
 * <br>
 * reting value unchange.<br>
 *
 * @param <K>
 * @param <V>
 */
public class NullDataFilter<K, V> implements DataFilter<K, V> {

	@Override
	public void init(String loaderName) throws Exception {
	}

	/**
	 * Leaves every value unchanged. DefensiveDecorationCopy uses this when no dataFilter bean is
	 * configured.
	 */
	@Override
	public void replaceValue(Integer idx, Map.Entry<K, V> target) {
	}

}
