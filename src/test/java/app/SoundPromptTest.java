/*
 * Tests the Yes answer of the sound prompt against a prepared volume record. The slots.sound.conf
 * record holds four big-endian ints in this order: music, sound effects, saved music, saved sound
 * effects. volumes builds such a record and savedVolumes reads one back from the phone's store.
 * The test stores live levels 0 and saved levels 75 and 25 before start, so Yes must copy the
 * saved pair into the live settings and write that pair back.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class SoundPromptTest {

    static byte[] volumes(int music, int sfx, int savedMusic, int savedSfx) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(music);
        out.writeInt(sfx);
        out.writeInt(savedMusic);
        out.writeInt(savedSfx);
        return bytes.toByteArray();
    }

    static int[] savedVolumes() throws Exception {
        // Reads exactly the four ints that volumes writes, in the same order; a shorter record
        // makes readInt throw EOFException.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record("slots.sound.conf")));
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    @Test
    void yesRestoresTheSavedVolumesAndSavesThem() throws Exception {
        Phone.save("slots.sound.conf", volumes(0, 0, 75, 25));
        Slots.start();
        Slots.toSplash(true);

        assertEquals(75, MainMidlet.controller.soundSettings.getMusicVolume());
        assertEquals(25, MainMidlet.controller.soundSettings.getSfxVolume());
        assertEquals("[75, 25, 75, 25]", java.util.Arrays.toString(savedVolumes()));
    }
}
