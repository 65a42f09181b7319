/*
 * Unchecked exception type that carries no fields or message of its own.
 */
package com.eg.agent.visitor;

public class ProcessAbortException extends RuntimeException {

}
