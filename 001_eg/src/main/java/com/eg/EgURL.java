package com.eg;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A URL as text, in its escaped form (every character a URL may not hold written as %XY of its
 * UTF-8 bytes, the URL's own delimiters and existing escapes kept) or its unescaped form (every
 * %XY escape turned back into the character).
 */
public class EgURL {
	/**
	 * Besides letters and digits, these are copied unchanged. '%' is not listed, as it is handled
	 * as an escape.
	 */
	private static final String ALLOWED = ";/?:@&=+$,#[]!'()*~-._";
	private String url = null;

	public EgURL(String url) {
		this.url = url;
	}

	public String getEncodedURL() {
		if (url == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(url.length());
		int i = 0;
		while (i < url.length()) {
			char c = url.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| ALLOWED.indexOf(c) >= 0) {
				sb.append(c);
				i++;
			} else if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				// an escape already in the URL stays as it is
				sb.append(url, i, i + 3);
				i += 3;
			} else {
				int end = i + 1;
				// A surrogate pair is encoded as one character: U+1F600 gives %F0%9F%98%80. A lone
				// surrogate is encoded by itself.
				if (Character.isHighSurrogate(c) && end < url.length() && Character.isLowSurrogate(url.charAt(end))) {
					end++;
				}
				try {
					byte[] bytes = url.substring(i, end).getBytes("UTF-8");
					for (int j = 0; j < bytes.length; j++) {
						sb.append('%');
						// Upper-case hex: a space gives %20, 'é' gives %C3%A9.
						sb.append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0xF, 16)));
						sb.append(Character.toUpperCase(Character.forDigit(bytes[j] & 0xF, 16)));
					}
				} catch (UnsupportedEncodingException e) {
					sb.append(url, i, end);
				}
				i = end;
			}
		}
		return sb.toString();
	}

	public String getDecodedURL() {
		// Without a '%' the same string object comes back.
		if (url == null || url.indexOf('%') < 0) {
			return url;
		}
		StringBuffer sb = new StringBuffer(url.length());
		int i = 0;
		while (i < url.length()) {
			char c = url.charAt(i);
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				// consecutive escapes make up one run of UTF-8 bytes
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The run is decoded as a whole, so "%C3%A9" gives 'é'. A '%' not followed by two
				// hex digits is copied unchanged.
				while (i + 2 < url.length() && url.charAt(i) == '%' && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
					bytes.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
					i += 3;
				}
				try {
					// Bytes that are not valid UTF-8 become replacement characters.
					sb.append(bytes.toString("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(bytes.toString());
				}
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	public String toString() {
		return url;
	}
}
