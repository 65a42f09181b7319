/*
 * Unchecked exception; ThreadVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class FifthVisitorFactoryException extends RuntimeException{
}
