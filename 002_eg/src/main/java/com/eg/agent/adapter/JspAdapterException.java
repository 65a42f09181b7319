/*
 * Unchecked exception that JspMethodAdviceAdapter catches and ignores in visitCode and visitMaxs.
 */
package com.eg.agent.adapter;

public class JspAdapterException extends RuntimeException{

}
