/*
 * Unchecked exception caught by EjbExitAdviceAdapter in its static initializer and visitor
 * methods.
 */
package com.eg.agent.adapter;

public class EjbExitSkipException extends RuntimeException {
}
