/*
 * Holds two lookup tables, indexed by enum ordinal, that turn PlaylistStatus and RepeatMode
 * constants into case numbers 1 to 3, with 0 for any constant not listed.
 */
package com.stream.murotal.alquran;

final class EnumSwitchMaps3 {
    /**
     * Sized by PlaylistStatus.values(), so every PlaylistStatus ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$stream$murotal$alquran$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time leaves
        // only its slot at 0 and does not stop class initialization.
        try {
            $SwitchMap$com$stream$murotal$alquran$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        $SwitchMap$com$stream$murotal$alquran$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
    }
}
