package com.eg.methodtrace;

/**Marker exception */
public class ConfigGuardException extends RuntimeException {
	// Marker Exception
}
