/*
 * Unchecked exception with no members, caught in AgentRequestHandler.checkAgent.
 */
package com.eg.methodtrace;

public class HandlerException extends RuntimeException {
}
