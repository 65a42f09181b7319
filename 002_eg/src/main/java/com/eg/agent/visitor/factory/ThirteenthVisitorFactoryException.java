/*
 * Unchecked exception; JspVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class ThirteenthVisitorFactoryException extends RuntimeException{
}
