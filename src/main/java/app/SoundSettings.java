/*
 * Keeps the music and effect volumes plus saved copies of each, and persists all four through a
 * RecordStoreSaver named "sound.conf". The constructor loads that record, or falls back to the
 * middle VOLUME_LEVELS entry, then creates the static SoundPlayer and loads the seven sounds.
 * getPlayer returns null until a SoundSettings has been constructed. Both volume setters push the
 * level to player channel 0 before storing it.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.audio.SoundPlayer;
import app.storage.RecordStoreSaver;
import app.storage.SaveableState;

public final class SoundSettings implements SaveableState {
    private RecordStoreSaver config = new RecordStoreSaver("sound.conf", this);
    private int musicVolume;
    private int sfxVolume;
    private int savedMusicVolume;
    private int savedSfxVolume;
    /**
     * The three arrays are parallel: position i in each describes the same file.
     */
    private static final String[] SOUND_FILES = new String[]{"/menu.mid", "/bClick.wav", "/reelSpin.wav", "/reelStop.wav", "/win1.wav", "/win2.wav", "/lost.wav"};
    private static final byte[] SOUND_LOOPS = new byte[]{0, 1, 1, 1, 1, 1, 1};
    private static final byte[] SOUND_REPEATS = new byte[]{4, 0, 0, 0, 0, 0, 0};
    public static final int[] VOLUME_LEVELS;
    private static SoundPlayer player;

    public SoundSettings() {
        // On a failed load all four volumes get VOLUME_LEVELS[5 / 2] = VOLUME_LEVELS[2] = 50, and
        // the stored record is deleted.
        if (!this.config.load()) {
            this.savedMusicVolume = VOLUME_LEVELS[VOLUME_LEVELS.length / 2];
            this.musicVolume = VOLUME_LEVELS[VOLUME_LEVELS.length / 2];
            this.savedSfxVolume = VOLUME_LEVELS[VOLUME_LEVELS.length / 2];
            this.sfxVolume = VOLUME_LEVELS[VOLUME_LEVELS.length / 2];
            this.config.delete();
        }

        // The player is static, so each construction replaces the one getPlayer returns.
        player = new SoundPlayer(1);
        player.loadSounds(SOUND_FILES, SOUND_LOOPS, SOUND_REPEATS);
    }

    public static SoundPlayer getPlayer() {
        return player;
    }

    public final RecordStoreSaver getConfig() {
        return this.config;
    }

    public final int getMusicVolume() {
        return this.musicVolume;
    }

    public final void setMusicVolume(int volume) {
        player.setVolume(0, volume);
        this.musicVolume = volume;
    }

    public final int getSfxVolume() {
        return this.sfxVolume;
    }

    public final void setSfxVolume(int volume) {
        player.setVolume(0, volume);
        this.sfxVolume = volume;
    }

    public final int getSavedMusicVolume() {
        return this.savedMusicVolume;
    }

    public final void setSavedMusicVolume(int volume) {
        this.savedMusicVolume = volume;
    }

    public final int getSavedSfxVolume() {
        return this.savedSfxVolume;
    }

    public final void setSavedSfxVolume(int volume) {
        this.savedSfxVolume = volume;
    }

    /**
     * Music starts only when musicVolume is above 0; otherwise it returns false, which makes
     * tickCountdown retry. It always starts sound 0 with -1 repeats.
     */
    public final boolean playMusic(int fileId, int repeats) {
        player.setVolume(0, this.musicVolume);
        return this.musicVolume > 0 ? player.playSound(0, -1) : false;
    }

    /**
     * An effect plays only when sfxVolume is above 0, passing 1 as the repeat count.
     */
    public final boolean playSound(int fileId, int repeats) {
        player.setVolume(0, this.sfxVolume);
        return this.sfxVolume > 0 ? player.playSound(fileId, 1) : false;
    }

    /**
     * Reads the four ints in the same order writeState writes them.
     */
    public final void readState(DataInputStream input) throws IOException {
        this.musicVolume = input.readInt();
        this.sfxVolume = input.readInt();
        this.savedMusicVolume = input.readInt();
        this.savedSfxVolume = input.readInt();
    }

    public final void writeState(DataOutputStream output) throws IOException {
        output.writeInt(this.musicVolume);
        output.writeInt(this.sfxVolume);
        output.writeInt(this.savedMusicVolume);
        output.writeInt(this.savedSfxVolume);
    }

    /**
     * Writes the current fields, exactly as writeState does.
     */
    public final void writeDefaults(DataOutputStream output) throws IOException {
        output.writeInt(this.musicVolume);
        output.writeInt(this.sfxVolume);
        output.writeInt(this.savedMusicVolume);
        output.writeInt(this.savedSfxVolume);
    }

    static {
        // Five levels; the middle one, index 2, is the default of 50.
        VOLUME_LEVELS = new int[]{0, 25, 50, 75, 100};
    }
}
