/*
 * Unchecked exception; LdapVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class FourteenthVisitorFactoryException extends RuntimeException{
}
