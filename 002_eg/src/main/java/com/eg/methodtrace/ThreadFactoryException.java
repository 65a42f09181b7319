/*
 * Unchecked exception with no members, caught in SchedulerPool's overrides.
 */
package com.eg.methodtrace;

public class ThreadFactoryException extends RuntimeException {
}
