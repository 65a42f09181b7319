package com.eg.agent.adapter;

/**
 * This is thrown by nothing shown here. ConnectionAdapter catches it and skips the rest of that
 * step.
 */
public class ConnectionAbortException2 extends RuntimeException{

}
