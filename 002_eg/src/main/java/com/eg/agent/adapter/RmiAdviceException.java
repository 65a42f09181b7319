package com.eg.agent.adapter;

/**
 * Caught and ignored by {@link RmiMethodAdviceAdapter} while emitting advice.
 */

public class RmiAdviceException extends RuntimeException {

}
