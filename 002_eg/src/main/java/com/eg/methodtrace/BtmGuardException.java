package com.eg.methodtrace;

/**Marker exception */
public class BtmGuardException extends RuntimeException {
	// Marker Exception
}
