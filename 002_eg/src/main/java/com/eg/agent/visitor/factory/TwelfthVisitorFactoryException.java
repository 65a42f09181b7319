/*
 * Unchecked exception; JsfVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class TwelfthVisitorFactoryException extends RuntimeException{
}
