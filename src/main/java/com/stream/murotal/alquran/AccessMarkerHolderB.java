/*
 * Holds a shared AccessMarkerB instance, created once when this class initializes.
 */
package com.stream.murotal.alquran;

final class AccessMarkerHolderB {
	public static final AccessMarkerB INSTANCE = new AccessMarkerB((byte) 0);
}
