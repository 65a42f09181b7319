/*
 * Unchecked exception that ServletResponseAdapter's visitCode and visitMaxs catch and swallow.
 */
package com.eg.agent.adapter;

public class ServletResponseAbortException extends java.lang.RuntimeException {

}
