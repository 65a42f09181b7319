/*
 * Unchecked exception; StrutsVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class FourthVisitorFactoryException extends RuntimeException{
}
