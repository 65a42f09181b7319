/*
 * Unchecked marker; TypeInfo catches it in getInternalName and matchesSuperChain, returning null
 * or false.
 */
package com.eg.agent.visitor;

public class TypeInfoException  extends RuntimeException {
}
