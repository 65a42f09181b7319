package com.eg.jtm.learning;

import java.util.ArrayList;
import java.util.List;

/**
 * The learned calls of one class.
 */
public class CallGroup {

	private final List entries = new ArrayList();

	/**
	 * Returns the live list, not a copy, so callers add entries through it.
	 */
	public List getEntries() {
		return entries;
	}
}
