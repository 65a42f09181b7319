package com.eg.agent.adapter;

/**
 * This is thrown by nothing shown here. The adapters catch it and emit nothing further for that
 * step.
 */
public class StatementAbortException2 extends RuntimeException{
	
}
