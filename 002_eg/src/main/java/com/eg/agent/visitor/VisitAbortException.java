/*
 * Unchecked exception with no state; InstrumentingClassVisitor.visit swallows it when the delegate
 * throws it.
 */
package com.eg.agent.visitor;

public class VisitAbortException extends RuntimeException {

}
