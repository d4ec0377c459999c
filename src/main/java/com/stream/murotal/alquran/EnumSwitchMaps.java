/*
 * Builds two tables indexed by enum ordinal that turn each PlaylistStatus error constant and each
 * RepeatMode constant into the case numbers 1 to 3, so an int switch can branch on them.
 */
package com.stream.murotal.alquran;

final class EnumSwitchMaps 
{
	static final int[] enum$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] enum$RepeatMode;
	
	static 
	{
		try
		{
			// A NoSuchFieldError leaves that slot at 0 and does not stop class loading.
			enum$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			enum$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			enum$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		
		enum$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			enum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			enum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			enum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
	}
}
