/*
 * Persists settings in the "Yapp!" RMS record store with one record per key. The first byte of
 * each record is the key's id from keyIds and the rest is the value. open loads stored values into
 * Settings and other static fields, and loadValue and saveValue find a record by filtering on its
 * id byte, so open must run first. Numbers are stored as decimal text. If reading fails, the whole
 * store is deleted and recreated empty.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    private static RecordStore store = null;
    /**
     * keys and keyIds are parallel, so key i is stored under id keyIds[i]. A new key needs a
     * unique id at the same position.
     */
    public static String[] keys = new String[]{"M:YAPP-UIN",
            "M:YAPP-PWD",
            "S:FONT-SIZE",
            "S:SOFT-LEFT",
            "S:SOFT-RIGHT",
            "S:LIGHT-CONTROL",
            "B:WEBPAGE",
            "S:SCHEME",
            "B:BOOK",
            "S:SOUND",
            "S:VIBRO",
            "M:MESSENGER1-UIN",
            "M:MESSENGER1-PWD",
            "M:MESSENGER2-UIN",
            "M:MESSENGER2-PWD",
            "B:POSITION"}; // setting names
    public static final byte[] keyIds = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    public static void open() {
        // The store opens only once; later calls do nothing until close sets it back to null.
        if (SettingsStore.store == null) try {

            SettingsStore.store = RecordStore.openRecordStore("Yapp!", true);
            byte[] value;
            if (SettingsStore.store.getNumRecords() > 0) {
                // The soft-right key is read only when a soft-left value exists.
                if ((value = SettingsStore.loadValue("S:SOFT-LEFT")) != null) {
                    Settings.softLeftKey = Short.parseShort(new String(value));
                    if ((value = SettingsStore.loadValue("S:SOFT-RIGHT")) != null)
                        Settings.softRightKey = Short.parseShort(new String(value));
                }

                // Keys not matched below (the B: pages, the messenger logins) are read where they are used.
                for (int i = 0; i < SettingsStore.keys.length; ++i) {
                    if ((value = SettingsStore.loadValue(SettingsStore.keys[i])) == null) continue;
                    if (SettingsStore.keys[i].equals("M:YAPP-UIN")) {
                        String uin = new String(value);
                        // An empty UIN leaves Settings.uin unchanged.
                        if (!uin.equals("")) Settings.uin = Integer.parseInt(new String(value));
                    } else if (SettingsStore.keys[i].equals("M:YAPP-PWD")) Settings.password = new String(value);
                    else if (SettingsStore.keys[i].equals("S:FONT-SIZE"))
                        FontHelper.fontIndex = Short.parseShort(new String(value));
                    else if (SettingsStore.keys[i].equals("S:LIGHT-CONTROL"))
                        BacklightController.enabled = Short.parseShort(new String(value)) == 1 && System.getProperty("microedition.platform").indexOf("SAGEM") <= -1;
                    else if (SettingsStore.keys[i].equals("S:SCHEME"))
                        Settings.colorSchemeIndex = Integer.parseInt(new String(value));
                    else if (SettingsStore.keys[i].equals("S:SOUND"))
                        Settings.soundEnabled = Short.parseShort(new String(value)) == 1;
                    else if (SettingsStore.keys[i].equals("S:VIBRO"))
                        Settings.vibrationEnabled = Short.parseShort(new String(value)) == 1;
                }
            }
        } catch (Exception e) {
            // Any exception, including a malformed number, wipes every stored key. Values already
            // applied before the failure stay in memory.
            e.printStackTrace();
            try {
                if (SettingsStore.store != null) {
                    SettingsStore.store.closeRecordStore();
                }
                RecordStore.deleteRecordStore("Yapp!");
                // The emptied store is opened again, so later saves still have a store.
                SettingsStore.store = RecordStore.openRecordStore("Yapp!", true);
            }// reset
            catch (Exception ignored) {
            }
        }
    }

    public static void close() {
        try {
            if (SettingsStore.store != null) {
                SettingsStore.store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
        SettingsStore.store = null;
    }

    /**
     * Returns null for an unknown key, when no record exists or on a RecordStoreException;
     * otherwise it returns the bytes after the id byte. It requires an open store, and when
     * several records match it uses the first one enumerated.
     */
    public static byte[] loadValue(String key) {

        final int index;
        if ((index = SettingsStore.keyIndex(key)) == -1) {
            return null;
        } else {
            try {
                RecordEnumeration e = SettingsStore.store.enumerateRecords(new RecordFilter() {
                    public final boolean matches(byte[] data) {
                        return data[0] == SettingsStore.keyIds[index];
                    }
                }, null, false);
                if (e.numRecords() <= 0) {
                    e.destroy();
                    return null;
                } else {
                    byte[] stored = e.nextRecord();
                    e.destroy();
                    // Value bytes are returned as stored, so binary values such as B:WEBPAGE stay whole.
                    byte[] value = new byte[stored.length - 1];
                    System.arraycopy(stored, 1, value, 0, value.length);
                    return value;
                }
            } catch (RecordStoreException ex) {
                return null;
            }
        }
    }

    private static int keyIndex(String key) {
        for (int i = 0; i < SettingsStore.keys.length; ++i) {
            if (SettingsStore.keys[i].equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns false only when an exception occurs. A null key or value, an unknown key or an
     * unopened store writes nothing and still returns true.
     */
    public static boolean saveValue(String key, byte[] value) {
        boolean ok = true;
        if (key != null && value != null) {
            try {
                final int index;
                if (SettingsStore.store != null && (index = SettingsStore.keyIndex(key)) != -1) {
                    RecordEnumeration records = SettingsStore.store.enumerateRecords(new RecordFilter() {
                        public final boolean matches(byte[] data) {
                            return data[0] == SettingsStore.keyIds[index];
                        }
                    }, null, false);
                    byte[] rec;
                    (rec = new byte[value.length + 1])[0] = SettingsStore.keyIds[index];
                    System.arraycopy(value, 0, rec, 1, value.length);
                    // An existing record for the key is overwritten, so each key keeps a single
                    // record.
                    if (records.numRecords() > 0) {
                        SettingsStore.store.setRecord(records.nextRecordId(), rec, 0, rec.length);
                    } else {
                        SettingsStore.store.addRecord(rec, 0, rec.length);
                    }
                    records.destroy();
                }
            } catch (Exception ex) {
                ok = false;
            }
        }

        return ok;
    }

    public static boolean saveNumber(String key, short value) {
        // Writes decimal text, for example 5 as "5", which open reads back with Short.parseShort.
        return SettingsStore.saveValue(key, Integer.toString(value).getBytes());
    }
}
