package com.eg.agent.adapter;

/**
 * Caught and ignored by {@link PojoMethodAdviceAdapter} while emitting advice.
 */

public class PojoAdviceException extends RuntimeException {

}
