/*
 * An unchecked exception that PropertyFileTracker catches and ignores when it sets up, starts or
 * stops the timer.
 */
package com.eg.methodtrace;

public class TrackerException extends RuntimeException
{

}
