/*
 * Unchecked exception; EjbVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class EighthVisitorFactoryException extends RuntimeException{
}
