package audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.BundleManager;

/**
 * Sound player with MIDI background and short WAV sound.
 * Background music is played using single channel only.
 */
public final class SoundPlayer
{
	/** MIME types, indexed by the type byte of each sound */
	private static final String[] MIME_TYPES =
	{
		"audio/midi", "audio/x-wav"
	};

	/** sound players */
	private Player[] players;

	/** player currently assigned to each channel */
	private Player[] activePlayers;
	
	/** current playing index for every channel */
	private int[] playingIndex;
	/**
	 * The lowest bit of each entry selects the channel of the sound with the same index.
	 */
	private byte[] sourceData;
	
	private int playerCount;
	private int[] volumes;
	private boolean enabled = true, loaded;


	/**
	 * Create new sound player
	 */
	public SoundPlayer()
	{
		// Only one channel exists, and stopAll stops channels below playerCount.
		playerCount = 1;

		volumes = new int[1];
		activePlayers = new Player[1];
		playingIndex = new int[1];

		int i = 1;

		// Runs once. It sets full volume, and -1 marks that nothing is playing.
		while (i-- != 0)
		{
			volumes[0] = 100;
			playingIndex[0] = -1;
		}
	}
	
	
	/**
	 * Returns null on any failure, closing a partly built player. A null slot later makes play
	 * return false.
	 */
	private Player createPlayer(Player player, String element, int index)
	{
		try
		{
			player = Manager.createPlayer(
			             this.getClass().getResourceAsStream(
					BundleManager.rewriteResource2(element)), MIME_TYPES[index]);
			player.realize();
			
			return player;
		}
		catch (Throwable e)
		{
			if (player != null)
			{
				player.close();
			}
			
			return null;
		}
	}

	/**
	 * Load sounds, releasing previously loaded ones
	 * @param elements String[] resource paths
	 * @param channels byte[] MIME type index for every sound
	 * @param data byte[] lowest bit selects the channel of every sound
	 * @return boolean always true
	 */
	public final boolean load(String[] elements, byte[] channels, byte[] data)
	{
		/* unload old sound sources */
		if (loaded)
		{
			int i;
			
			for (i = 0; i < sourceData.length; ++i)
			{
				// The channel is stopped only if it is playing this sound, before the player is
				// closed.
				int j = (sourceData[i] & 0x0001) != 0 ? 1 : 0;
				
				if (playingIndex[j] == i)
				{
					playingIndex[j] = -1;
					
					stopChannel(j);
				}
				if (players[i] != null)
				{
					players[i].close();
				}
				
				players[i] = null;
			}
			
			sourceData = null;			
			loaded = false;
		}
		
		// channels and data must have at least elements.length entries.
		sourceData = data;		
		players = new Player[elements.length];

		int i;
		
		for (i = 0; i < elements.length; ++i)
		{
			players[i] = createPlayer(players[i], elements[i], channels[i]);
		}

		loaded = true;
		
		return true;
	}

	/**
	 * Play sound with requested index
	 * @param index int
	 * @param repeatCount int
	 * @return boolean false if the player is missing or failed to start
	 */
	public final boolean play(int index, int repeatCount)
	{
		if (enabled && loaded)
		{
		
			int track = (sourceData[index] & 0x1) != 0 ? 1 : 0;

			// Muted channels report success without starting anything.
			if (volumes[track] == 0)
			{
				return true;
			}
			else
			{
				// A different sound replaces the channel's player. Replaying the same sound stops
				// and rewinds it, ignoring any errors.
				if (playingIndex[track] != index)
				{
						stopChannel(track);
						activePlayers[track] = players[index];
					
				}
				else
				{
					try
					{
						activePlayers[track].stop();
						activePlayers[track].setMediaTime(-1);
					}
					catch (Throwable e)
					{
					}
				}
				
				// Null when creating this sound's player failed.
				if (activePlayers[track] != null)
				{
					activePlayers[track].setLoopCount(repeatCount);
				}
				else
				{
					return false;
				}
				
				try
				{
					// Prefetched before reading VolumeControl; a player without one plays at its
					// own level.
					activePlayers[track].prefetch();
					
					VolumeControl c;
					
					if ((c = (VolumeControl)activePlayers[track].getControl("VolumeControl")) != null)
					{
						c.setLevel(volumes[track]);
					}
					
					activePlayers[track].start();
				}
				catch (Throwable e)
				{
					// On failure the channel is left marked as not playing.
					playingIndex[track] = -1;
					
					return false;
				}
				
				playingIndex[track] = index;
				
				return true;
			}
		}
		else
		{
			// When disabled or nothing is loaded, the call counts as success and nothing plays.
			return true;
		}
	}

	/**
	 * Stop all sounds
	 */
	public final void stopAll()
	{
		int i;

		for (i = 0; i < playerCount; ++i)
		{
			stopChannel(i);
		}
	}

	/**
	 * Stop all sounds, close the players and mark the sounds unloaded
	 */
	public final void shutdown()
	{
		stopAll();

		if (loaded)
		{
			for (int i = 0; i < players.length; ++i)
			{
				if (players[i] != null)
				{
					players[i].close();
					players[i] = null;
				}
			}
		}

		// After shutdown, play does nothing until load is called again.
		loaded = false;
	}

	/**
	 * Stop sound that should be played on channel
	 * @param channel int
	 */
	private void stopChannel(int channel)
	{
		// Safe to call repeatedly. stop is only issued from PREFETCHED or STARTED, and the slot is
		// cleared even if stop throws.
		if (activePlayers[channel] == null)
		{
			return;
		}

		try
		{
			int state;
			
			if ((state = activePlayers[channel].getState()) == Player.PREFETCHED ||
			        state == Player.STARTED)
			{
				activePlayers[channel].stop();
			}
		}
		catch (Throwable e)
		{
		}

		activePlayers[channel] = null;
		playingIndex[channel] = -1;
	}

	/**
	 * Enable/disable sound
	 * @param enable boolean
	 */
	public final void setEnabled(boolean enable)
	{
		enabled = enable;

		/* stop sounds when disabling */
		if (!enable)
		{
			stopAll();
		}
	}

	/**
	 * Check if sound enabled
	 * @return boolean true if sound enabled
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}

	

	/**
	 * Apply volume to already playing sounds
	 */
	public final void applyVolume()
	{
		Player player;

		int length = volumes.length;

		for (int i = 0; i < length; i++)
		{
			// Every channel is set to 60, whatever its previous value.
			volumes[i] = 60;

		  /* adjust currently playing sounds */
                      if ((player = activePlayers[i]) != null && player.getState() == Player.STARTED)
			{
				VolumeControl c;

			if ((c = (VolumeControl)player.getControl("VolumeControl")) != null)
				{
					c.setLevel(volumes[i]);
				}
			}
		}
	}
}
