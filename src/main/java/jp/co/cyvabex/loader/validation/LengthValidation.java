/*
 * Checks that a value's text is exactly a given number of characters, optionally adding one error
 * message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LengthValidation extends Validation {

	public static boolean validate(Object value, int length) {
		return validate(value, length, null, null, null);
	}

	public static boolean validate(Object value, int length, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			String valueStr = value.toString();
			// Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts
			// as two; with length 3, "ab" and "abcd" both fail.
			isValid = valueStr.length() == length;
			if (!isValid) {
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put("length", String.valueOf(length));
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("eqLength", fieldName, value, optionMap)));
				}
			}
		}
		return isValid;
	}
}
