package com.eg.methodtrace;

/**Marker exception */
public class LogGuardException extends RuntimeException {
	// Marker Exception
}
