/*
 * Unchecked exception without a message, caught in EntryPointClassAdapter's visitField and
 * visitEnd.
 */
package com.eg.agent.adapter;

public class TraceAdviceException extends RuntimeException {
	public TraceAdviceException() {
		super();
	}
}
