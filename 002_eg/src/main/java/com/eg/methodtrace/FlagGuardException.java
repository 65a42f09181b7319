package com.eg.methodtrace;

/**Marker exception */
public class FlagGuardException extends RuntimeException {
	// Marker Exception
}
