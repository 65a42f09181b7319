/*
 * Unchecked exception subclass with an empty body, relying entirely on RuntimeException.
 */
package com.eg.agent.visitor;

public class WrapException extends RuntimeException {
}
