/*
 * Unchecked exception; methods of class a catch it, then return false or do nothing.
 */
package com.eg.ch.qos.logback.classic;

public class b extends RuntimeException{
}
