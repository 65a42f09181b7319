package com.eg.agent.adapter;

/**
 * Signals we should abort the injection of advice code.
 */
public class HttpServletAbortException extends RuntimeException {

}
