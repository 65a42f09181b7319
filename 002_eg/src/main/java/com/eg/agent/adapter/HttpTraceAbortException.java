/*
 * Unchecked exception that HttpClientMethodAdapter catches to end visitCode or visitMaxs early.
 */
package com.eg.agent.adapter;

public class HttpTraceAbortException extends RuntimeException {

  public HttpTraceAbortException() {
    super();
  }

}
