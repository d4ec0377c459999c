/*
 * Builds lookup tables from enum ordinals to small case numbers for switches over PlaylistStatus
 * and RepeatMode. ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3, and OFF,
 * ONE_TRACK and ALL_TRACKS also map to 1, 2 and 3. Every other ordinal stays 0. Each assignment
 * catches NoSuchFieldError, so a constant that is missing only leaves its slot at 0.
 */
package com.stream.murotal.alquran;

final class SwitchMaps3 {
    static final int[] $SwitchMap$com$stream$murotal$alquran$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    static {
        try {
            $SwitchMap$com$stream$murotal$alquran$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$stream$murotal$alquran$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
