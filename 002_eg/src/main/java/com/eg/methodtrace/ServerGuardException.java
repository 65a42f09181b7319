package com.eg.methodtrace;

/**Marker exception */
public class ServerGuardException extends RuntimeException {
	// Marker Exception
}
