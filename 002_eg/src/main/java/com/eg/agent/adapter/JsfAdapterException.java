/*
 * Unchecked exception that JsfMethodAdviceAdapter's visitor methods catch and silently discard.
 */
package com.eg.agent.adapter;

public class JsfAdapterException extends RuntimeException {
}
