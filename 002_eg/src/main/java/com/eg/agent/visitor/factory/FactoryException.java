package com.eg.agent.visitor.factory;

/**
 * Unchecked marker exception; no shown factory throws or catches it.
 */
public class FactoryException extends RuntimeException{
}
