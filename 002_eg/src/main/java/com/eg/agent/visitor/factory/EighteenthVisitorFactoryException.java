/*
 * Unchecked exception; RuntimeVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class EighteenthVisitorFactoryException extends RuntimeException{
}
