/*
 * Unchecked exception; HttpServletVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class FirstVisitorFactoryException extends RuntimeException{
}
