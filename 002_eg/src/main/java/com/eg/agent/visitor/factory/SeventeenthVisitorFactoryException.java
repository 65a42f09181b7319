/*
 * Unchecked exception; RmiVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class SeventeenthVisitorFactoryException extends RuntimeException{
}
