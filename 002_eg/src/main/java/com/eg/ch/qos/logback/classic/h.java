package com.eg.ch.qos.logback.classic;

/**
 * Unchecked marker exception; not used.
 */
public class h extends RuntimeException{
}
