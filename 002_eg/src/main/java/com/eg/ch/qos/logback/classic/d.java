/*
 * Unchecked exception; c swallows it in its static initializer and in c.b.
 */
package com.eg.ch.qos.logback.classic;

public class d extends RuntimeException{
}
