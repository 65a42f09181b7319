/*
 * Unchecked exception that MeasureAdviceAdapter catches to stop emitting measure code.
 */
package com.eg.agent.adapter;

public class MeasureAbortException extends RuntimeException {

}
