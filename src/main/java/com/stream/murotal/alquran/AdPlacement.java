package com.stream.murotal.alquran;

/**
 * STAND-IN (ads): where in a screen an ad network puts its ad. The networks here are stand-ins
 * that place nothing, so a placement carries nothing.
 */
public final class AdPlacement {
}
