package com.eg.methodtrace;

/**Marker exception */
public class TimeZoneGuardException extends RuntimeException {
	// Marker Exception
}
