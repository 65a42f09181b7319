/*
 * Unchecked exception with no members of its own; the JMS method adapter catches and discards it
 * in its bytecode-emitting methods.
 */
package com.eg.agent.adapter;

public class AdviceAbortException2 extends RuntimeException {
}
