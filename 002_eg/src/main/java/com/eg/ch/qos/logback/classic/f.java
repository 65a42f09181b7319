package com.eg.ch.qos.logback.classic;

/**
 * Unchecked marker exception; not thrown or caught in the shown code.
 */
public class f extends RuntimeException{
}
