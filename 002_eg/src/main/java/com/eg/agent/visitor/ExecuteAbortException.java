/*
 * Unchecked exception with no state; HttpServletVisitor.visitMethod catches it and returns null.
 */
package com.eg.agent.visitor;

public class ExecuteAbortException extends RuntimeException {

}
