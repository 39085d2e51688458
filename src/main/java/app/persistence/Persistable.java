/*
 * Serialization contract RecordStoreSaver drives: write and read current state, write default
 * state.
 */
package app.persistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface Persistable {
    void writeState(DataOutputStream stream);
    void readState(DataInputStream stream);
    void writeDefaultState(DataOutputStream stream);
}
