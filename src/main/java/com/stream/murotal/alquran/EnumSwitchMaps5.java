/*
 * Maps constants of PlaylistStatus and RepeatMode to case numbers 1 to 3. Each table is indexed by
 * the constant's ordinal, so a switch turns an enum value into a plain int case.
 */
package com.stream.murotal.alquran;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps5 {
    /**
     * The table is sized by PlaylistStatus.values(), so any constant not mapped keeps 0 and lands
     * in a switch's default branch.
     */
    static final int[] $SwitchMap$com$stream$murotal$alquran$PlaylistError = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block after the first table is filled.
     */
    static final int[] $SwitchMap$com$stream$murotal$alquran$RepeatMode;

    static {
        // Each entry is set in its own try: if a constant is missing from the enum at run time,
        // NoSuchFieldError is swallowed and the other entries are still filled.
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
        // Example: RepeatMode.ONE_TRACK maps to 2 whatever its ordinal is, so the numbers stay the
        // same if the enum is reordered.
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
