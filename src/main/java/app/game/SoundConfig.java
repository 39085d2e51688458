/*
 * Static sound tables: track numbers for game and menu music, five MIDI resource paths, and one
 * group byte and one volume byte per path, matched by index.
 */
package app.game;

public final class SoundConfig
{	
	public static int trackGame1 = 1;	
	public static int trackGame2 = 2;
	public static int trackGame3 = 3	;
	public static int trackMenu = 4;
	
	public static final String[] trackFiles = new String[]
	{
		"/game1.mid",
		"/game2.mid",
		"/game3.mid",
		"/menu.mid",
		"/win.mid"		
	};

	public static final byte[] trackGroupsStart = new byte[] 
	{
		0,
		0,
		0,
		0,
		0,
	};

	public static final byte[] trackVolumes = new byte[] 
	{
		4,
		4,
		4,
		4,
		4,
	};	
}
