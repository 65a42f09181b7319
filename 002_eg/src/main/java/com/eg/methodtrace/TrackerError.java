/*
 * An unchecked exception type that adds no members to RuntimeException.
 */
package com.eg.methodtrace;

public class TrackerError extends RuntimeException
{

}
