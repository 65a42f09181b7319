package com.eg.methodtrace;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants of the agent: the Java reserved words, which no class, field or method name of a
 * measure path may be.
 */
public class AgentConstants {

	/**
	 * Lookup is case-sensitive. true, false and null are literals rather than keywords, but they
	 * cannot be names either.
	 */
	public static final Set<String> reservedWords = new HashSet<String>(Arrays.asList(new String[] {
			"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
			"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
			"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
			"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
			"super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
			"volatile", "while", "true", "false", "null" }));
}
