/*
 * Checks that a value's encoded size does not exceed a given byte count, optionally adding one
 * error message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxLengthBytesValidation extends Validation {

	public static boolean validate(Object value, int length, String encoding) {
		return validate(value, length, encoding, null, null, null);
	}

	public static boolean validate(Object value, int length, String encoding, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		// Only null is skipped here; an empty string is still measured, giving 0 bytes, so it
		// passes any limit of zero or more.
		if (value == null) {
			return true;
		}

		boolean hasErr = false;
		String valueStr = value.toString();
		try {
			// With UTF-8 and a limit of 4, "ab" (2 bytes) passes while "あい" (6 bytes) fails; a
			// null encoding uses the platform default.
			byte[] bytes = encoding == null ? valueStr.getBytes() : valueStr.getBytes(encoding);
			hasErr = bytes.length > length;
			if (hasErr) {
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put("length", String.valueOf(length));
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("maxLengthByte", fieldName, value, optionMap)));
				}
			}
		} catch (UnsupportedEncodingException err) {
			throw new RuntimeException("");
		}
		return !hasErr;
	}
}
