/*
 * Unchecked exception with no members of its own; PatternStats' clear methods catch it.
 */
package com.eg.methodtrace;

public class PatternStatsException extends RuntimeException {

}
