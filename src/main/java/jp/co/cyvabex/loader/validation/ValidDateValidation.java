/*
 * Checks that a value's text is a real date in a given SimpleDateFormat pattern, optionally adding
 * one message that includes the pattern.
 */
package jp.co.cyvabex.loader.validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidDateValidation extends Validation {

	public static boolean validate(Object value, String pattern) {
		return validate(value, pattern, null, null, null);
	}

	public static boolean validate(Object value, String pattern, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				// Parsing is lenient, so a day 30 in February rolls into March; formatting back
				// and comparing rejects such input, along with missing zero padding and trailing
				// text. An invalid pattern throws IllegalArgumentException, which is not caught
				// here.
				isValid = sdf.format(sdf.parse(value.toString())).equals(value.toString());
			} catch (ParseException err) {
				isValid = false;
			}
			if (!isValid) {
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put("pattern", String.valueOf(pattern));
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("validDate", fieldName, value, optionMap)));
				}
			}
		}
		return isValid;
	}
}
