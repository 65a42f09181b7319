package com.eg.methodtrace;

/**Marker exception */
public class SnapshotGuardException extends RuntimeException {
	// Marker Exception
}
