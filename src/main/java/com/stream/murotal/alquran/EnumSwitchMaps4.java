/*
 * Lookup tables that map enum ordinals to small case numbers: one sized by PlaylistStatus, one by
 * RepeatMode. The static initializer fills both once, when the class loads.
 */
package com.stream.murotal.alquran;

final class EnumSwitchMaps4 {

    /**
     * Indexed by PlaylistStatus ordinal. ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2
     * and 3, and every other slot stays 0.
     */
    static final int[] $SwitchMap$com$stream$murotal$alquran$StorageError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    static {
        // Each write is wrapped so that a constant missing at run time throws NoSuchFieldError,
        // which is swallowed and leaves that slot at 0 instead of failing class loading.
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) { }
        try {
            $SwitchMap$com$stream$murotal$alquran$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) { }
        // Sized from RepeatMode.values(). OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in the
        // same guarded way.
        $SwitchMap$com$stream$murotal$alquran$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) { }
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) { }
    }
}
