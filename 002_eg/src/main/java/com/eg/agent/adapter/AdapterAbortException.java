/*
 * Unchecked marker exception that ThreadMethodAdviceAdapter's visitor hooks catch and silently
 * discard.
 */
package com.eg.agent.adapter;

public class AdapterAbortException extends RuntimeException {
}
