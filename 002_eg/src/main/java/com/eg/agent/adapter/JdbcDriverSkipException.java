/*
 * Unchecked exception that JdbcDriverAdviceAdapter catches to stop emitting its advice.
 */
package com.eg.agent.adapter;

public class JdbcDriverSkipException extends RuntimeException {

}
