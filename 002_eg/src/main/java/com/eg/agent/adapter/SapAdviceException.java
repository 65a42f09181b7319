/*
 * Unchecked exception without a message, caught in SapMethodAdviceAdapter's visitCode and
 * visitMaxs.
 */
package com.eg.agent.adapter;

public class SapAdviceException extends RuntimeException {
	public SapAdviceException() {
		super();
	}
}
