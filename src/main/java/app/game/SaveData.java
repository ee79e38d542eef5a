/*
 * Keeps the high-score table and the sound and language settings in record 1 of an RMS record
 * store, loaded once through the lazily created getInstance. The record holds a boolean and two
 * ints, followed by name and score pairs until the data ends. Loading pushes the settings into
 * Assets, and a missing record is created holding ten placeholder rows scored 0. insertEntry keeps
 * the table length fixed, and save() writes the whole record back, swallowing every error.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class SaveData {
    // Singleton instance

    private static SaveData instance;
    // High score list
    private Vector names = new Vector();
    private Vector scores = new Vector();

    private SaveData() {
        RecordStore store = null;
        DataInputStream input = null;
        try {
            store = RecordStore.openRecordStore("PI_SECRET_OF_RAH", true); // open or create the store
            // Record 1 is the first id RMS assigns, so the first addRecord into an empty store
            // creates it.
            input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))); // read from record (always 1)
            readFrom(input);
            input.close();
            store.closeRecordStore();
        } catch (Throwable ignored) {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable ignoredInput) {
                }
            }
            if (store != null) {
                // Only a missing record triggers the defaults; any other failure keeps whatever
                // readFrom had already added.
                if (ignored instanceof InvalidRecordIDException) { // if record 1 is missing
                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream output = new DataOutputStream(bytes);
                        String emptyName = "..............";
                        for (int i = 0; i < 10; i++) { // 10 default empty scores
                            names.addElement(emptyName.toString());
                            scores.addElement(new Integer(0));
                        }
                        // Defaults are written with the current Assets settings, so the new record
                        // starts from the sound and language state already active.
                        writeTo(output);
                        byte[] data = bytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                    } catch (Throwable ignoredWrite) {
                    }
                }
                try {
                    store.closeRecordStore();
                } catch (Throwable ignoredClose) {
                }
            }
        }
    }

    public final int size() {
        return names.size();
    }

    public final String getName(int index) {
        return names.elementAt(index).toString();
    }

    public final int getScore(int index) {
        return ((Integer) scores.elementAt(index));
    }

    /**
     * Inserts at index, then drops the last row so the length stays fixed. For example, with 10
     * rows, insertEntry(n, s, 3) shifts old rows 3 to 8 down one place and discards old row 9.
     */
    public final void insertEntry(String name, int score, int index) {
        names.insertElementAt(name.toString(), index);
        scores.insertElementAt(new Integer(score), index);
        names.removeElementAt(names.size() - 1);
        scores.removeElementAt(scores.size() - 1);
    }

    private void readFrom(DataInputStream in) throws IOException {
        boolean enabled = in.readBoolean();
        int mode = in.readInt();
        int lang = in.readInt();
        // Settings are applied only when at least one score row follows them; a record holding
        // only the three header values leaves Assets untouched.
        if (in.available() > 0) {
            // read highscores
            while (in.available() > 0) {
                names.addElement(in.readUTF());
                scores.addElement(new Integer(in.readInt()));
            }
            // read save data
            Assets.setSoundEnabled(enabled);
            Assets.setSoundMode(mode);
            Assets.reloadLanguage(lang);
        }
    }

    private void writeTo(DataOutputStream out) throws IOException {
        out.writeBoolean(Assets.isSoundEnabled());
        out.writeInt(Assets.getSoundMode());
        out.writeInt(Assets.getLangIndex());
        // write highscores
        for (int i = 0; i < Math.min(names.size(), scores.size()); i++) {
            out.writeUTF(names.elementAt(i).toString());
            out.writeInt(((Integer) scores.elementAt(i)).intValue());
        }
    }

    public final void save() {
        try {
            RecordStore store = RecordStore.openRecordStore("PI_SECRET_OF_RAH", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            writeTo(output);
            byte[] data = bytes.toByteArray();
            try {
                // Overwrites record 1, or adds the data as a new record when record 1 does not
                // exist yet.
                store.setRecord(1, data, 0, data.length); // change record 1
            } catch (InvalidRecordIDException empty) { // if record is missing
                try {
                    store.addRecord(data, 0, data.length); // add it instead
                } catch (Exception full) {
                }
            } catch (Exception dtl) {
            }
            output.close();
            store.closeRecordStore();
        } catch (Throwable sx) {
        }
    }

    /**
     * Created on the first call, which also reads the store, and reused afterwards.
     */
    public static SaveData getInstance() {
        if (instance == null) {
            instance = new SaveData();
        }
        return instance; 
    }
}
