package com.eg.agent.measure;

/**
 * Unchecked marker exception with no state or message of its own.
 */
public class MeasureException extends RuntimeException
{ // Do nothing.
}
