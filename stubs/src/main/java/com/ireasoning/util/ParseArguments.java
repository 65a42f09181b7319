// Stand-in for com.ireasoning.util.ParseArguments of the iReasoning SNMP API, not served by any
// registry: command line options of one letter, "-x" flags and "-x value" (or "-xvalue") options;
// other arguments are skipped.
package com.ireasoning.util;

import java.util.HashMap;

public class ParseArguments {

	private HashMap options = new HashMap();

	/**
	 * @param args the command line
	 * @param flags letters of the options that take no value, e.g. "?ho"
	 * @param valued letters of the options that take a value, e.g. "uvaAXxcpmle"
	 */
	public ParseArguments(String[] args, String flags, String valued) {
		for (int i = 0; args != null && i < args.length; i++) {
			String a = args[i];
			if (a != null && a.length() >= 2 && a.charAt(0) == '-') {
				char c = a.charAt(1);
				if (valued.indexOf(c) >= 0) {
					if (a.length() > 2) {
						options.put(new Character(c), a.substring(2));
					} else if (i + 1 < args.length) {
						options.put(new Character(c), args[++i]);
					} else {
						System.err.println("Option -" + c + " needs a value");
					}
					continue;
				}
				if (flags.indexOf(c) >= 0 && a.length() == 2) {
					options.put(new Character(c), "");
					continue;
				}
				System.err.println("Unknown option " + a);
			}
		}
	}

	/** The value of option c, "" for a flag that is set, null when it is not given. */
	public String getOptionValue(char c) {
		return (String) options.get(new Character(c));
	}

	public String getOptionValue(char c, String defaultValue) {
		String v = getOptionValue(c);
		return v == null ? defaultValue : v;
	}

	public boolean isSet(char c) {
		return options.containsKey(new Character(c));
	}
}
