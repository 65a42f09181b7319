package com.eg.jtm.learning;

/**
 * One learned call of a class: its key (method name and descriptor) and what was learned of it.
 */
public class CallEntry {

	private final Object key;
	private final Object value;

	/**
	 * Both fields are final and have no setters.
	 */
	public CallEntry(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
