/*
 * Unchecked exception that EjbExitMethodAdapter catches to end visitCode or visitMaxs early.
 */
package com.eg.agent.adapter;

public class TraceAbortException extends RuntimeException {

  public TraceAbortException() {
    super();
  }

}
