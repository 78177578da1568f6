/*
 * Checks that a value's text parses as a double, optionally adding one message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.List;

public class NumberValidation extends Validation {

	public static boolean validate(Object value) {
		return validate(value, null, null, null);
	}

	public static boolean validate(Object value, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.toString().equals("")) {
			try {
				// Double.parseDouble also accepts forms such as "1e3", "-.5", "NaN" and
				// "Infinity", so all of these pass.
				Double.parseDouble(value.toString());
			} catch (Throwable err) {
				isValid = false;
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("numericOnly", fieldName, value)));
				}
			}
		}
		return isValid;
	}
}
