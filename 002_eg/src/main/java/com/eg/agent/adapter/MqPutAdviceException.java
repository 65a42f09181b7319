/*
 * Unchecked exception without a message, caught in MqPutAdviceAdapter's visitCode and visitMaxs.
 */
package com.eg.agent.adapter;

public class MqPutAdviceException extends RuntimeException {
	public MqPutAdviceException() {
		super();
	}
}
