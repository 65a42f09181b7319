package com.eg.agent.matcher;

/**
 * Unchecked marker exception with no state; shown code never throws it.
 */
public class MatcherException extends RuntimeException
{ // Do nothing.
}
