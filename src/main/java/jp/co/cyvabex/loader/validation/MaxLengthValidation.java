/*
 * Checks that a value's text is at most a given number of characters, optionally adding one error
 * message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxLengthValidation extends Validation {

	public static boolean validate(Object value, int length) {
		return validate(value, length, null, null, null);
	}

	public static boolean validate(Object value, int length, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		// Only null is skipped; an empty string measures 0 and passes any limit of zero or more,
		// whereas a limit of 3 rejects "abcd".
		if (value == null) {
			return true;
		}
		boolean hasErr = false;
		String valueStr = value.toString();
		hasErr = valueStr.length() > length;
		if (hasErr) {
			Map<String, String> optionMap = new HashMap<String, String>();
			optionMap.put("length", String.valueOf(length));
			if (errList != null) {
				errList.add(new MessageInfo(level, getErrorMsg("maxLength", fieldName, value, optionMap)));
			}
		}
		return !hasErr;
	}
}
