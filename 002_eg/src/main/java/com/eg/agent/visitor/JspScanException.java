/*
 * Unchecked marker; JspVisitor.visit catches it and returns at once.
 */
package com.eg.agent.visitor;

public class JspScanException  extends RuntimeException {
}
