/*
 * Unchecked exception with no members or constructors of its own.
 */
package com.eg.methodtrace;

public class MonitorException2 extends RuntimeException {
}
