/*
 * Checks that a value equals one of an allowed set of strings, optionally adding one error message
 * to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.List;

public class ArrayMemberValidation extends Validation {

	public static boolean validate(Object value, String[] array) {
		return validate(value, array, null, null, null);
	}

	public static boolean validate(Object value, String[] array, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean hasErr = false;
		if (value != null && !value.equals("")) {
			if (array != null) {
				// Assume failure until an exact, case-sensitive match clears it; an Integer 5
				// never matches "5" because the raw object is compared.
				hasErr = true;
				for (int n = 0; n < array.length; n++) {
					if (array[n].equals(value)) {
						hasErr = false;
						break;
					}
				}
				if (hasErr){
					if (errList != null) {
						errList.add(new MessageInfo(level, getErrorMsg("arrayMember", fieldName, value)));
					}
				}
			}
		}
		return !hasErr;
	}
}
