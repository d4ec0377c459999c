/*
 * Single-method contract for objects that report whether they are ready.
 */
package com.stream.murotal.alquran;

public interface BooleanProvider {
    boolean isReady();
}
