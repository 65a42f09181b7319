/*
 * Unchecked exception with no members; InstrumentationHelper catches it and falls back.
 */
package com.eg.agent;

public class AgentSkipException extends RuntimeException { 
}
