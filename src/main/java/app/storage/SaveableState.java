/*
 * State that RecordStoreSaver persists; readState must parse both writeState's output and
 * writeDefaults' output.
 */
package app.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface SaveableState {
    void writeState(DataOutputStream dataOutputStream) throws IOException;

    void readState(DataInputStream dataInputStream) throws IOException;

    void writeDefaults(DataOutputStream dataOutputStream) throws IOException;
}
