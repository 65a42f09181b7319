/*
 * Unchecked exception type caught and ignored inside LdapMethodAdviceAdapter's visitor methods.
 */
package com.eg.agent.adapter;

public class LdapAdapterException extends RuntimeException {

}
