package com.stream.murotal.alquran;

// Marker type; instances are only created through the byte overload
public final class AccessMarkerB {
	private AccessMarkerB() {
	}

	/**
	 * The package-visible way to construct; the byte argument is ignored and only picks this
	 * overload.
	 */
	AccessMarkerB(byte b) {
		this();
	}
}
