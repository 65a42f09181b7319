package com.eg.agent.trace.utils;

/**
 * Unchecked marker exception with no state or message of its own.
 */
public class UtilsException extends RuntimeException
{ // Do nothing.
}
