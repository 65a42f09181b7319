/*
 * Unchecked exception that CustomPointCutAdviceAdapter catches to stop emitting its advice.
 */
package com.eg.agent.adapter;

public class CustomPointCutSkipException extends RuntimeException {

}
