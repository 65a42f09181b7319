/*
 * Unchecked marker exception; ServletVisitor catches it in visit and in isServiceMethod.
 */
package com.eg.agent.visitor;

public class ClassCheckException  extends RuntimeException {
}
