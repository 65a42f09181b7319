/*
 * Unchecked exception with no members, caught throughout CustomPointCutRegistry.
 */
package com.eg.methodtrace;

public class RegistryException extends RuntimeException {
}
