/*
 * Unchecked exception that ValidatorInjectAdviceAdapter catches to stop emitting its advice.
 */
package com.eg.agent.adapter;

public class ValidatorInjectSkipException extends RuntimeException {
}
