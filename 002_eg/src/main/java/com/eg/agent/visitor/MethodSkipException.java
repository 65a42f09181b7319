/*
 * Unchecked marker; JcoVisitor.visitMethod catches it and returns null for that method.
 */
package com.eg.agent.visitor;

public class MethodSkipException extends RuntimeException {
}
