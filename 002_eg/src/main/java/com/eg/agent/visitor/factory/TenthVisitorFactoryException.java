/*
 * Unchecked exception; GenericServletVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class TenthVisitorFactoryException extends RuntimeException{
}
