/*
 * Unchecked exception type that carries no fields or message of its own.
 */
package com.eg.agent.visitor;

@SuppressWarnings("serial")
public class HttpAbortException extends RuntimeException {

}
