package com.eg;

/**
 * Constants shared by the configuration readers.
 */
public class EgConfigConstants {
	/**
	 * Read once when the class loads: "\" on Windows, "/" elsewhere.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
}
