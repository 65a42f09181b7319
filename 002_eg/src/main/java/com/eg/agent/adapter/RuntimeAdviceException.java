package com.eg.agent.adapter;

/**
 * Caught and ignored by {@link RuntimeMethodAdviceAdapter} while emitting advice.
 */

public class RuntimeAdviceException extends RuntimeException {

}
