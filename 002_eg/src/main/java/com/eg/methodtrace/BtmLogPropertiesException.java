/*
 * Unchecked, message-less exception caught and ignored throughout BtmLogProperties.
 */
package com.eg.methodtrace;

public class BtmLogPropertiesException extends RuntimeException {

    public BtmLogPropertiesException() {
        super();
    }
}
