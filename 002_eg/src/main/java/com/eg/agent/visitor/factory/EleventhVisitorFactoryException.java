/*
 * Unchecked exception; HttpVisitorFactory.create catches it and returns null.
 */
package com.eg.agent.visitor.factory;

public class EleventhVisitorFactoryException extends RuntimeException{
}
