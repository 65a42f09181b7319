/*
 * Unchecked marker; FrameClassWriter.getCommonSuperClass catches it and returns null.
 */
package com.eg.agent.visitor;

public class TypeResolveException   extends RuntimeException{
}
