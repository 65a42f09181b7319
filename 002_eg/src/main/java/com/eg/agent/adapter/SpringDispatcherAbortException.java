/*
 * Unchecked exception that SpringDispatcherAdapter's visiting and exit-emitting methods catch and
 * swallow.
 */
package com.eg.agent.adapter;

public class SpringDispatcherAbortException extends java.lang.RuntimeException {

}
