/*
 * Unchecked exception; WebServiceVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class SixthVisitorFactoryException extends RuntimeException{
}
