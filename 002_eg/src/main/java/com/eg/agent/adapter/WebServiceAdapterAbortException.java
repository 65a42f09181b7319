/*
 * Unchecked marker exception that WebServiceMethodAdviceAdapter's emitting hooks catch and
 * silently discard.
 */
package com.eg.agent.adapter;

public class WebServiceAdapterAbortException extends RuntimeException {
}
