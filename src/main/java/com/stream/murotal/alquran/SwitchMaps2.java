/*
 * Holds two int tables, filled once in the static initializer, that turn enum ordinals into small
 * case numbers for switch statements.
 */
package com.stream.murotal.alquran;

// Ordinal lookup tables for switch statements over StorageError and RepeatMode
final class SwitchMaps2 {

    /**
     * Indexed by PlaylistStatus ordinal and sized to its constant count; ERROR_SAVING,
     * ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3, and every other slot stays 0.
     */
    static final int[] $SwitchMap$com$stream$murotal$alquran$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    static {
        try {
            // Each store has its own try, so a constant missing at run time fails only its slot
            // with NoSuchFieldError; that entry stays 0 and the rest still fill.
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Assigned here because it is a blank final; OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and
        // 3.
        $SwitchMap$com$stream$murotal$alquran$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

}
