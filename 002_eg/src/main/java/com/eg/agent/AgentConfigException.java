/*
 * Unchecked exception that adds no fields, constructors or methods.
 */
package com.eg.agent;

public class AgentConfigException extends RuntimeException { 
}
