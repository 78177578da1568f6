/*
 * Fails a value that is null or whose text is empty, optionally adding one message to a caller's
 * list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.List;

public class NullOrEmptyCheckValidation extends Validation {

	public static boolean validate(Object value) {
		return validate(value, null, null, null);
	}

	public static boolean validate(Object value, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		// Unlike the other checks, this tests toString(), so any object with empty text fails; the
		// message carries only the field name.
		if (value == null || value.toString().equals("")) {
			isValid = false;
			if (errList != null) {
				errList.add(new MessageInfo(level, getErrorMsg("nullOrEmpty", fieldName)));
			}
		}
		return isValid;
	}
}
