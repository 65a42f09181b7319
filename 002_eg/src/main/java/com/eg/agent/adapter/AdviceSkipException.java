/*
 * Unchecked exception that ConnectionPoolAdviceAdapter catches to stop emitting its advice.
 */
package com.eg.agent.adapter;

public class AdviceSkipException extends RuntimeException {
}
