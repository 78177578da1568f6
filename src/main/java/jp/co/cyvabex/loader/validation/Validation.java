/*
 * Base for the validators, building their error text from templates in error.properties. The
 * shorter overloads add fieldName and, when it is not null, inputValue to a parameter map and pass
 * it to the map-based overload. That overload looks up the template and replaces each "[#key]"
 * marker with its value.
 */
package jp.co.cyvabex.loader.validation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyvabex.loader.util.LoadProperties;
import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Validation {

	private static Log log = LogFactory.getLog(Validation.class);

	protected static String getErrorMsg(String msgKey, String fieldName) {
		return getErrorMsg(msgKey, fieldName, null, null);
	}

	protected static String getErrorMsg(String msgKey, String fieldName, Object inputValue) {
		return getErrorMsg(msgKey, fieldName, inputValue, null);
	}

	protected static String getErrorMsg(String msgKey, String fieldName, Object inputValue, Map<String, String> paramMap) {
		if (paramMap == null) {
			paramMap = new HashMap<String, String>();
		}
		// The map is filled in place, so a caller's map gains these keys; each validator passes a
		// new map or null.
		paramMap.put("fieldName", fieldName);
		if (inputValue != null) {
			paramMap.put("inputValue", inputValue.toString());
		}
		return getErrorMsg(msgKey, paramMap);
	}

	protected static String getErrorMsg(String msgKey, Map<String, String> paramMap) {
		try {
			String errMsg = LoadProperties.getProperty("error.properties", msgKey);
			if (paramMap == null) {
				return errMsg;
			}
			for (Map.Entry<String, String> e : paramMap.entrySet()) {
				// For the template "[#fieldName] must be [#length] chars" and the map
				// {fieldName=Code, length=5}, the result is "Code must be 5 chars".
				String key = "[#" + e.getKey() + "]";
				String value = e.getValue();
				errMsg = errMsg.replace(key, value);
			}
			return errMsg;
		} catch (IOException e) {
			log.error(StackTrace.getString(e));
			return "値が不正です。　（該当するエラーメッセージが見つかりません。）";
		}
	}

}
