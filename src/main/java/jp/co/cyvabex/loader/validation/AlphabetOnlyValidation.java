/*
 * Checks that a value's text holds only ASCII letters, optionally adding one error message to a
 * caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.List;

public class AlphabetOnlyValidation extends Validation {

	public static boolean validate(Object value) {
		return validate(value, null, null, null);
	}

	public static boolean validate(Object value, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			// Lower-casing first lets the single a-z range accept capitals too; a null value or
			// the empty string skips the loop and passes.
			String valueStr = value.toString().toLowerCase();

			for (int n = 0; n < valueStr.length(); n++) {
				char thisChar = valueStr.charAt(n);
				if (thisChar >= 'a' && thisChar <= 'z') {
					continue;
				}
				isValid = false;
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("alphabetOnly", fieldName, value)));
				}
				break;
			}
		}
		return isValid;
	}
}
