package com.eg.agent.visitor;

/**
 * Unchecked marker exception with no fields or message; not used.
 */
public class VisitorException extends RuntimeException{
}
