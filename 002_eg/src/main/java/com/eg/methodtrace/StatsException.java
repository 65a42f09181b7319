/*
 * Unchecked exception with only the default constructor and no added fields.
 */
package com.eg.methodtrace;

public class StatsException extends RuntimeException{
}
