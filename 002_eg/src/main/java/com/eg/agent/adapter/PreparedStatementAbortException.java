/*
 * Declares an empty unchecked exception that PreparedStatementAdapter catches and discards.
 */
package com.eg.agent.adapter;

public class PreparedStatementAbortException extends RuntimeException
{

}
