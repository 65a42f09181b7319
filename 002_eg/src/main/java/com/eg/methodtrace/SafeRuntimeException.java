/*
 * Unchecked exception with no members, caught in CommonUtils helpers.
 */
package com.eg.methodtrace;

public class SafeRuntimeException extends RuntimeException {
}
