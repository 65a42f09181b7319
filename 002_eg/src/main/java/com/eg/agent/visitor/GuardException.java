/*
 * Unchecked marker; SafeVisitor.visitMethod catches it and returns null in place of a visitor.
 */
package com.eg.agent.visitor;

public class GuardException  extends RuntimeException   {
}
