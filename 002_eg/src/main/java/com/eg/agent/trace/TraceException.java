package com.eg.agent.trace;

/**
 * Unchecked marker exception with no state or message of its own.
 */
public class TraceException extends RuntimeException
{ // Do nothing.
}
