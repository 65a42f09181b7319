package com.eg;

import java.io.UnsupportedEncodingException;

public class  EgURLDecoder {



  /**
   * Decodes a String in x-www-form-urlencoded format.
   * @param s the String to be translated.
   * @param enc the name of the character encoding.
   * @return the translated String.
   */
    public static String decode(String s, String enc)
	    throws java.io.UnsupportedEncodingException {

    boolean needToChange = false;
    int numChars = s.length();
    // Initial capacity is the full length, or half of it for inputs over 500 characters.
    StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
    int i = 0;

    // An empty encoding name is rejected before any decoding happens.
    if (enc.length() == 0) {
		throw new UnsupportedEncodingException
		    ("URLDecoder: empty string enc parameter");
    }

    char c;
    byte[] bytes = null;
    while (i < numChars) {
        c = s.charAt(i);
	switch (c) {
	case '+':
	    sb.append(' ');
	    i++;
	    needToChange = true;
	    break;
	case '%':
	    /*
	     * Starting with this instance of %, process all
	     * consecutive substrings of the form %xy. Each
	     * substring %xy will yield a byte. Convert all
	     * consecutive  bytes obtained this way to whatever
	     * character(s) they represent in the provided
	     * encoding.
	     */

		try {

		    // (numChars-i)/3 is an upper bound for the number
		    // of remaining bytes
		    if (bytes == null)
			bytes = new byte[(numChars-i)/3];
		    int pos = 0;

		    // Consecutive %xy groups are gathered into one byte array, so multi-byte characters
		    // decode together in enc.
		    while ( ((i+2) < numChars) &&
			    (c=='%')) {
			bytes[pos++] =
			    (byte) Integer.parseInt(s.substring(i+1,i+3),16);
			i+= 3;
			if (i < numChars)
			    c = s.charAt(i);
		    }

		    // A trailing, incomplete byte encoding such as
		    // "%x" will cause an exception to be thrown

		    if ((i < numChars) && (c=='%'))
			throw new IllegalArgumentException(
			 "URLDecoder: Incomplete trailing escape (%) pattern");

		    sb.append(new String(bytes, 0, pos, enc));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
			 "URLDecoder: Illegal hex characters in escape (%) pattern - "
			 + e.getMessage());
		}
		needToChange = true;
	    break;
	default:
	    sb.append(c);
	    i++;
	    break;
	}
    }

    // When no '+' or '%' was seen, the original string object is returned.
    return (needToChange? sb.toString() : s);
    }
}
