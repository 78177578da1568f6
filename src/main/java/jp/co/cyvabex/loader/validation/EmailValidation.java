/*
 * Checks a value as an email address in two stages: a strict parse by JavaMail's InternetAddress,
 * then a scan for forbidden characters. A failure in either stage adds one message to an optional
 * list.
 */
package jp.co.cyvabex.loader.validation;

import java.util.Arrays;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailValidation extends Validation {

	/**
	 * Kept in ascending character-code order, from '"' at 34 up to ']' at 93, because
	 * Arrays.binarySearch below only works on a sorted array.
	 */
	private static final char[] NG_CHARS = new char[]{
			'"', '(', ')', ',', ':', ';', '<', '>', '[', '\\', ']'
	};

	public static boolean validate(Object value) {
		return validate(value, null, null, null);
	}

	public static boolean validate(Object value, String fieldName, List<MessageInfo> errList, MessageLevel level) {
		boolean isValid = true;
		if (value != null && !value.equals("")) {
			String valueStr = value.toString().toLowerCase();

		      try {
		  		// Strict parsing throws AddressException for malformed syntax, which the catch
		  		// turns into a failed check.
		  		new InternetAddress(valueStr, true);
		  		isValid = true;
		  		for (int n = 0; n < valueStr.length(); n++) {
		  			char thisChar = valueStr.charAt(n);
		  			if (Arrays.binarySearch(NG_CHARS,thisChar) >= 0) {
		  				isValid = false;
		  				break;
		  			}
					// Rejects space, control characters and DEL (127); characters above 127 pass
					// this test.
					if(!(thisChar > ' ' && thisChar != 127)) {
						isValid = false;
						break;
					}
				}
		      } catch(AddressException err) {
		    	  isValid = false;
		      }

			if (!isValid){
				if (errList != null) {
					errList.add(new MessageInfo(level, getErrorMsg("email", fieldName, value)));
				}
			}
		}
		return isValid;
	}
}
