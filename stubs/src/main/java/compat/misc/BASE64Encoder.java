/*
 * Stands in for sun.misc.BASE64Encoder of JDK 8 (gone from JDK 17; a classpath class cannot be
 * placed in package sun.misc, so the callers name this class instead). Hands on to
 * java.util.Base64 and keeps the old encoder's output: the input is encoded in lines of 57 bytes
 * (76 characters), each full line followed by the line separator, the last partial line not.
 */
package compat.misc;

import java.util.Base64;

public class BASE64Encoder
{
	private static final int BYTES_PER_LINE = 57;

	public BASE64Encoder()
	{}

	public String encode(byte[] aBuffer)
	{
		StringBuilder out = new StringBuilder();
		Base64.Encoder enc = Base64.getEncoder();
		String lineSep = System.lineSeparator();
		for (int i = 0; i < aBuffer.length; i += BYTES_PER_LINE) {
			int n = Math.min(BYTES_PER_LINE, aBuffer.length - i);
			byte[] line = new byte[n];
			System.arraycopy(aBuffer, i, line, 0, n);
			out.append(enc.encodeToString(line));
			if (n == BYTES_PER_LINE) {
				out.append(lineSep);
			}
		}
		return out.toString();
	}
}
