package com.eg.agent.adapter;

/**
 * Never thrown. ConnectionAdapter catches it and skips the rest of that step.
 */
public class ConnectionAbortException2 extends RuntimeException{

}
