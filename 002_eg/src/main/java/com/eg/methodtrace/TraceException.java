/*
 * Unchecked exception type that declares no members of its own.
 */
package com.eg.methodtrace;

public class TraceException extends RuntimeException {

}
