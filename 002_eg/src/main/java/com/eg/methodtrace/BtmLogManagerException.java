/*
 * Unchecked, message-less exception that BtmLogManager's static methods catch and ignore.
 */
package com.eg.methodtrace;

public class BtmLogManagerException extends RuntimeException {

    public BtmLogManagerException() {
        super();
    }
}
