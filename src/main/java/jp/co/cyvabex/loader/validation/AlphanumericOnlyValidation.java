/*
 * Checks that a value's text holds only ASCII letters and digits, optionally adding one error
 * message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.List;

public class AlphanumericOnlyValidation extends Validation {

	public static boolean validate(Object value) {
		return validate(value, null, null, null);
	}

	public static boolean validate(Object value, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			String valueStr = value.toString().toLowerCase();

			for (int n = 0; n < valueStr.length(); n++) {
				char thisChar = valueStr.charAt(n);
				if ((thisChar >= '0' && thisChar <= '9') || (thisChar >= 'a' && thisChar <= 'z')) {
					continue;
				}
				isValid = false;
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("alphanumericOnly", fieldName, value)));
				}
				// The loop stops at the first rejected character, so "ab-c_" adds a single message
				// even though two characters fail.
				break;
			}
		}
		return isValid;
	}
}
