/*
 * Unchecked exception; PojoVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class SixteenthVisitorFactoryException extends RuntimeException{
}
