/*
 * Unchecked exception with no state, caught by the measure registry's helpers.
 */
package com.eg.agent.measure;

public class MeasureRuntimeException extends RuntimeException
{ // Do nothing.
}
