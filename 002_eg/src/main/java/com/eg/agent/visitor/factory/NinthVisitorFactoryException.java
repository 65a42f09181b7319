/*
 * Unchecked exception; EjbHideVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class NinthVisitorFactoryException extends RuntimeException{
}
