package com.eg.agent.visitor;

/**
 * Unchecked marker exception with no fields or message; unused in the shown code.
 */
public class VisitorStateException extends RuntimeException{
}
