package com.eg.methodtrace;

/**Marker exception */
public class CacheGuardException extends RuntimeException {
	// Marker Exception
}
