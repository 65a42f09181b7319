/*
 * Unchecked exception that StrutsAdapter's visitCode, onMethodEnter and visitMaxs catch and
 * swallow.
 */
package com.eg.agent.adapter;

public class StrutsAbortException extends java.lang.RuntimeException {

}
