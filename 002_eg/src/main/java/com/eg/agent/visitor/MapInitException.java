/*
 * Unchecked marker that is caught, and ignored, around LdapMethodVisitor's static table setup.
 */
package com.eg.agent.visitor;

public class MapInitException   extends RuntimeException  {
}
