/*
 * Unchecked exception; IbmMqVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class SeventhVisitorFactoryException extends RuntimeException{
}
