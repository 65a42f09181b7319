/*
 * Unchecked marker that is caught, and ignored, around FacesHandlerVisitor's static table setup.
 */
package com.eg.agent.visitor;

public class HandlerException extends RuntimeException {
}
