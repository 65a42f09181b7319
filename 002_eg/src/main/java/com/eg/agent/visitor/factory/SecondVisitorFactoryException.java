/*
 * Unchecked exception; SpringDispatcherVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class SecondVisitorFactoryException extends RuntimeException{
}
