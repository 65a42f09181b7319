package com.eg.methodtrace;

/**Marker exception */
public class AgentGuardException extends RuntimeException {
	// Marker Exception
}
