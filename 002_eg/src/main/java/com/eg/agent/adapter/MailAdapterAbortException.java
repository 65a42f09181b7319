/*
 * Unchecked marker exception that MailMethodAdviceAdapter's visitCode and visitMaxs catch and
 * silently discard.
 */
package com.eg.agent.adapter;

public class MailAdapterAbortException extends RuntimeException {
}
