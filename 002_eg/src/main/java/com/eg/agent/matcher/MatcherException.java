package com.eg.agent.matcher;

/**
 * Unchecked marker exception with no state; not used.
 */
public class MatcherException extends RuntimeException
{ // Do nothing.
}
