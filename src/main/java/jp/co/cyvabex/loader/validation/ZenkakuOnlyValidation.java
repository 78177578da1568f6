/*
 * Checks that a value's text is entirely full-width (zenkaku), optionally adding one error message
 * to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.List;

import jp.co.cyvabex.dm3.kana.KanaConverter;

public class ZenkakuOnlyValidation extends Validation {

	public static boolean validate(Object value) {
		return validate(value, null, null, null);
	}

	public static boolean validate(Object value, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			// The verdict comes wholly from KanaConverter.isAllZenkaku; null and empty values pass
			// without calling it.
			isValid = KanaConverter.isAllZenkaku(value.toString());
			if (!isValid) {
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("zenkakuOnly", fieldName, value)));
				}
			}
		}
		return isValid;
	}
}
