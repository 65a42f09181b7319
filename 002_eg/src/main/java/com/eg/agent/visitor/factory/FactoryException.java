package com.eg.agent.visitor.factory;

/**
 * Unchecked marker exception; not used.
 */
public class FactoryException extends RuntimeException{
}
