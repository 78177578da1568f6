/*
 * Checks that a value's encoded size is exactly a given byte count, optionally adding one error
 * message to a caller's list.
 */
package jp.co.cyvabex.loader.validation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LengthBytesValidation extends Validation {

	public static boolean validate(Object value, int length, String encoding) {
		return validate(value, length, encoding, null, null, null);
	}

	public static boolean validate(Object value, int length, String encoding, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			String valueStr = value.toString();
			try {
				// A null encoding uses the platform default charset, so the count can differ
				// between machines; "あ" is 3 bytes in UTF-8 and 2 in Shift_JIS.
				byte[] bytes = encoding == null ? valueStr.getBytes() : valueStr.getBytes(encoding);
				isValid = bytes.length == length;
				if (!isValid) {
					Map<String, String> optionMap = new HashMap<String, String>();
					optionMap.put("length", String.valueOf(length));
					if (errList != null) {
						errList.add(new MessageInfo(level, getErrorMsg("eqLengthByte", fieldName, value, optionMap)));
					}
				}
			} catch (UnsupportedEncodingException err) {
				// An unknown encoding name ends the check with an unchecked exception carrying an
				// empty message rather than returning a result.
				throw new RuntimeException("");
			}
		}
		return isValid;
	}
}
