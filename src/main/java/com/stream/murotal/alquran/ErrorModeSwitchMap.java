/*
 * Lookup tables that map enum ordinals to case numbers 1 to 3 for switch statements. One table is
 * indexed by PlaylistStatus ordinals despite its ErrorMode name, and the other by RepeatMode
 * ordinals. Constants not listed keep the value 0. Each entry is set in its own try block, so a
 * constant missing at runtime (NoSuchFieldError) skips only that entry.
 */
package com.stream.murotal.alquran;

final class ErrorModeSwitchMap {
    static final int[] $SwitchMap$com$stream$murotal$alquran$ErrorMode = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    static {
        try {
            ErrorModeSwitchMap.$SwitchMap$com$stream$murotal$alquran$ErrorMode[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ErrorModeSwitchMap.$SwitchMap$com$stream$murotal$alquran$ErrorMode[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ErrorModeSwitchMap.$SwitchMap$com$stream$murotal$alquran$ErrorMode[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        // This table is created inside the static block, after the PlaylistStatus entries have
        // been filled.
        $SwitchMap$com$stream$murotal$alquran$RepeatMode = new int[RepeatMode.values().length];
        try {
            ErrorModeSwitchMap.$SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ErrorModeSwitchMap.$SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ErrorModeSwitchMap.$SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
