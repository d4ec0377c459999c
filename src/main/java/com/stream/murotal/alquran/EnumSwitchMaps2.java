/*
 * Builds lookup tables that map the ordinals of PlaylistStatus and RepeatMode constants to the
 * case numbers 1 to 3 used by switch statements. Any constant not listed keeps 0. Each assignment
 * catches NoSuchFieldError, so a constant missing at run time leaves its slot at 0 instead of
 * failing class initialization.
 */
package com.stream.murotal.alquran;

final class EnumSwitchMaps2
{

				/**
				 * This table is indexed by PlaylistStatus ordinals, whatever its name says.
				 */
				static final int $SwitchMap$com$stream$murotal$alquran$ErrorType[] = new int[PlaylistStatus.values().length];
				static final int $SwitchMap$com$stream$murotal$alquran$RepeatMode[];

				static 
				{
					try
					{
						$SwitchMap$com$stream$murotal$alquran$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
					}
					catch(NoSuchFieldError e) { }
					try
					{
						$SwitchMap$com$stream$murotal$alquran$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
					}
					catch(NoSuchFieldError e) { }
					try
					{
						$SwitchMap$com$stream$murotal$alquran$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
					}
					catch(NoSuchFieldError e) { }
					$SwitchMap$com$stream$murotal$alquran$RepeatMode = new int[RepeatMode.values().length];
					try
					{
						$SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
					}
					catch(NoSuchFieldError e) { }
					try
					{
						$SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
					}
					catch(NoSuchFieldError e) { }
					try
					{
						$SwitchMap$com$stream$murotal$alquran$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
					}
					catch(NoSuchFieldError e) { }
				}
}
