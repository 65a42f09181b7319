package com.eg;

import java.io.UnsupportedEncodingException;

public class  EgURLEncoder {

  /**
   * Translates a String into x-www-form-urlencoded format, the reverse of EgURLDecoder.decode:
   * letters, digits and ".-*_" stay, a space becomes '+', every other character is written as
   * %XY for each byte it takes in the given encoding.
   * @param s the String to be translated.
   * @param enc the name of the character encoding.
   * @return the translated String.
   */
    public static String encode(String s, String enc)
	    throws java.io.UnsupportedEncodingException {

    boolean needToChange = false;
    // A null s throws NullPointerException.
    int numChars = s.length();
    StringBuffer sb = new StringBuffer(numChars);

    // Only an empty name is checked here. An unknown name throws only once getBytes is reached, so
    // text needing no escape comes back without that check.
    if (enc.length() == 0) {
		throw new UnsupportedEncodingException
		    ("URLEncoder: empty string enc parameter");
    }

    int i = 0;
    while (i < numChars) {
	char c = s.charAt(i);
	if (isUnreserved(c)) {
	    sb.append(c);
	    i++;
	} else if (c == ' ') {
	    sb.append('+');
	    i++;
	    needToChange = true;
	} else {
	    // Gather the run of characters to escape, so that a surrogate pair or a multi-byte
	    // character is converted to bytes as a whole.
	    int start = i;
	    // The run ends at an unreserved character or a space.
	    while (i < numChars && !isUnreserved(s.charAt(i)) && s.charAt(i) != ' ') {
		i++;
	    }
	    // In UTF-8, "é" becomes %C3%A9.
	    byte[] bytes = s.substring(start, i).getBytes(enc);
	    for (int j = 0; j < bytes.length; j++) {
		sb.append('%');
		sb.append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0xF, 16)));
		sb.append(Character.toUpperCase(Character.forDigit(bytes[j] & 0xF, 16)));
	    }
	    needToChange = true;
	}
    }

    // When nothing changed, the same string object is returned.
    return (needToChange? sb.toString() : s);
    }

    private static boolean isUnreserved(char c) {
	return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
		|| c == '.' || c == '-' || c == '*' || c == '_';
    }
}
