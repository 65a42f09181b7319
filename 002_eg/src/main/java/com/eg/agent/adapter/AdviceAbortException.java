/*
 * Unchecked exception type that adds no fields, constructors or methods.
 */
package com.eg.agent.adapter;

public class AdviceAbortException extends RuntimeException {

}
