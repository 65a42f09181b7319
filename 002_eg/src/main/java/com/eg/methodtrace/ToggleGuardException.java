package com.eg.methodtrace;

/**Marker exception */
public class ToggleGuardException extends RuntimeException {
	// Marker Exception
}
