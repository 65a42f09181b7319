/*
 * Declares an empty unchecked exception that StatementAdapter2 catches and discards.
 */
package com.eg.agent.adapter;

public class StatementAbortException3 extends RuntimeException
{

}
