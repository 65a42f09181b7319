package com.eg.methodtrace;

/**Marker exception */
public class StartupGuardException extends RuntimeException {
	// Marker Exception
}
