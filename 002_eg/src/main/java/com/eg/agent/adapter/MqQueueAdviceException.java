/*
 * Unchecked exception without a message, caught and ignored by MqMethodAdviceAdapter's visitor
 * hooks.
 */
package com.eg.agent.adapter;

public class MqQueueAdviceException extends RuntimeException {
	public MqQueueAdviceException() {
		super();
	}
}
