package com.eg.agent.adapter;

/**
 * Never thrown. StatementAdapter catches it and emits nothing further for that step.
 */
public class StatementAbortException2 extends RuntimeException{
	
}
