/*
 * Unchecked exception; EmailVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class FifteenthVisitorFactoryException extends RuntimeException{
}
