/*
 * Plays one sound at a time through a single MMAPI Player slot. loadSounds installs the name and
 * type tables. playSound builds a Player from the named resource, or rewinds the current one when
 * the same id repeats, and stopPlayer closes it before another sound takes the slot. The volume
 * and the current id live in one-element arrays shared by every method, with -1 meaning no sound.
 */
package app.audio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.BundleManager;

/**
 * Plays sound effects and music
 *
 */
public final class SoundPlayer {
    /**
     * Indexed by a sound's type byte: 0 is MIDI and 1 is WAV. Any other value fails inside
     * createPlayer's try, so playSound returns false.
     */
    private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav"};
    private byte[] soundData;
    private String[] soundNames;
    private byte[] soundTypes;
    private boolean enabled = true;
    private boolean loaded;
    private int[] volumes;
    private Player[] players;
    private int[] playingIds;

    /**
     * Creates sound player
     */
    public SoundPlayer(int count) {
        // Each array has one slot, which starts at volume 100 with no sound id.
        int remaining = 1;
        this.volumes = new int[1];
        this.players = new Player[1];
        this.playingIds = new int[1];
        while (remaining != 0) {
            this.volumes[0] = 100;
            this.playingIds[0] = -1;
            remaining--;
        }
    }

    /**
     * Returns a realized Player, or null after closing the passed player when any step fails.
     */
    private Player createPlayer(Player player, String resname, int type) {
        try {
            InputStream stream = getClass().getResourceAsStream(BundleManager.rewriteResource1(resname));
            player = Manager.createPlayer(stream, MIME_TYPES[type]);
            player.realize();
            return player;
        } catch (Throwable th) {
            if (player != null) {
                player.close();
            }
            return null;
        }
    }

    public final boolean loadSounds(String[] names, byte[] types, byte[] data) {
        int i = 0;
        // Stops the slot if it holds one of the old ids, before the old tables are dropped.
        if (this.loaded) {
            while (i < this.soundData.length) {
                if (this.playingIds[0] == i) {
                    this.playingIds[0] = -1;
                    stopPlayer(0);
                }
                i++;
            }
            this.soundData = null;
            this.loaded = false;
        }
        this.soundData = data;
        this.soundNames = names;
        this.soundTypes = types;
        this.loaded = true;
        return true;
    }

    /**
     * Plays the sound
     *
     * @param id   Id of sound to play
     * @param loop Loop count, -1 means infinite
     */
    public final boolean playSound(int id, int loop) {
        if (!this.enabled || !this.loaded) {
            return true;
        }
        if (this.volumes[0] == 0) {
            return true;
        }
        // The same id reuses its player, rewound with a negative media time that MMAPI treats as
        // 0; rewind errors are ignored.
        if (this.playingIds[0] != id) {
            stopPlayer(0);
            this.players[0] = createPlayer(this.players[0], this.soundNames[id], this.soundTypes[id]);
        } else {
            try {
                this.players[0].stop();
                this.players[0].setMediaTime(-1);
            } catch (Throwable th) {
            }
        }
        if (this.players[0] == null) {
            return false;
        }
        this.players[0].setLoopCount(loop);
        try {
            // Prefetch comes before getControl and start, so the level is set before any sound is
            // heard.
            this.players[0].prefetch();
            VolumeControl control = (VolumeControl) this.players[0].getControl("VolumeControl");
            if (control != null) {
                control.setLevel(this.volumes[0]);
            }
            this.players[0].start();
            this.playingIds[0] = id;
            return true;
        } catch (Throwable th2) {
            this.playingIds[0] = -1;
            return false;
        }
    }

    public final void stopAll() {
        for (int i = 0; i < 1; i++) {
            stopPlayer(0);
        }
    }

    private void stopPlayer(int i) {
        if (this.players[i] != null) {
            try {
                int state = this.players[i].getState();
                // Only a prefetched or started player needs stop; the player is closed in any
                // state and the slot is cleared.
                if (state == Player.PREFETCHED || state == Player.STARTED) {
                    this.players[i].stop();
                }
            } catch (Throwable th) {
            }
            this.players[i].close();
            this.players[i] = null;
            this.playingIds[i] = -1;
        }
    }

    public final void setVolume(int i, int vol) {
        int volume = vol;
        // Clamps to 0..100, e.g. 150 gives 100; the first argument is not read.
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        this.volumes[0] = volume;
        Player player = this.players[0];
        if (player != null && player.getState() == Player.STARTED) {
            // Zero stops and releases a running player; playSound then returns true without
            // playing until the volume rises.
            if (volume == 0) {
                stopPlayer(0);
                return;
            }
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(this.volumes[0]);
            }
        }
    }
}
