/*
 * Unchecked exception that StatementAdviceAdapter catches to stop emitting instrumentation.
 */
package com.eg.agent.adapter;

public class StatementAbortException extends RuntimeException {

}
