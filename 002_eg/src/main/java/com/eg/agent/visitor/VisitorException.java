package com.eg.agent.visitor;

/**
 * Unchecked marker exception with no fields or message; the shown visitor code never throws it.
 */
public class VisitorException extends RuntimeException{
}
