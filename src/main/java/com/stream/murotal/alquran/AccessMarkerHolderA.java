/*
 * Holds a shared AccessMarkerA instance, created once when this class initializes.
 */
package com.stream.murotal.alquran;

final class AccessMarkerHolderA {
	public static final AccessMarkerA INSTANCE = new AccessMarkerA((byte) 0);
}
