/*
 * Unchecked exception that ConnectionAdviceAdapter catches to stop emitting instrumentation.
 */
package com.eg.agent.adapter;

public class ConnectionAbortException extends RuntimeException {

}
