/*
 * Unchecked exception with no state; ClassRulesVisitor.visitMethod catches it and returns null.
 */
package com.eg.agent.visitor;

public class RulesAbortException extends RuntimeException {

}
