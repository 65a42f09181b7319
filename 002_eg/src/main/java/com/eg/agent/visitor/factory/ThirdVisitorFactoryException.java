/*
 * Unchecked exception; Struts2VisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class ThirdVisitorFactoryException extends RuntimeException{
}
