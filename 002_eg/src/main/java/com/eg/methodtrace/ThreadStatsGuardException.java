package com.eg.methodtrace;

/**Marker exception */
public class ThreadStatsGuardException extends RuntimeException {
	// Marker Exception
}
