/*
 * An unchecked exception that many methods in this package catch in order to return a default
 * value.
 */
package com.eg.methodtrace;

public class GuardException extends RuntimeException
{
}
