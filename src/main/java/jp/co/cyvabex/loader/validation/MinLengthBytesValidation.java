/*
 * Checks that a value's encoded size is at least a given byte count, optionally adding one error
 * message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinLengthBytesValidation extends Validation {

	public static boolean validate(Object value, int length, String encoding) {
		return validate(value, length, encoding, null, null, null);
	}

	public static boolean validate(Object value, int length, String encoding, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		// A null or empty value passes here, so a minimum of 1 does not reject ""; requiring a
		// value is left to NullOrEmptyCheckValidation.
		if (value != null && !value.equals("")) {
			String valueStr = value.toString();
			try {
				byte[] bytes = encoding == null ? valueStr.getBytes() : valueStr.getBytes(encoding);
				// With UTF-8 and a minimum of 4, "ab" (2 bytes) fails while "あい" (6 bytes) passes;
				// a null encoding uses the platform default.
				isValid = bytes.length >= length;
				if (!isValid) {
					Map<String, String> optionMap = new HashMap<String, String>();
					optionMap.put("length", String.valueOf(length));
					if (errList != null) {
						errList.add(new MessageInfo(level, getErrorMsg("minLengthByte", fieldName, value, optionMap)));
					}
				}
			} catch (UnsupportedEncodingException err) {
				throw new RuntimeException("");
			}
		}
		return isValid;
	}
}
