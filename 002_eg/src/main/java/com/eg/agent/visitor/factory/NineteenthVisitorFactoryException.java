/*
 * Unchecked exception; SapJcoVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class NineteenthVisitorFactoryException extends RuntimeException{
}
