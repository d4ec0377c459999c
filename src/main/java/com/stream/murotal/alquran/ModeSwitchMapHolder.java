/*
 * Same two tables as ModeSwitchMap, built the same way. PlaylistStatus saving, loading and
 * expanding errors map to 1, 2 and 3, and RepeatMode OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and
 * 3. Unlisted constants stay 0.
 */
package com.stream.murotal.alquran;

final class ModeSwitchMapHolder {
    /**
     * One slot per PlaylistStatus constant; the StorageError in the name is kept as it stands.
     */
    static final int[] $SwitchMap$com$stream$murotal$alquran$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    ModeSwitchMapHolder() {
    }

    static {
        // The separate try around each entry stops a missing constant from aborting the rest of
        // the table.
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated here so it is sized by RepeatMode.values() when the class initializes.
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
