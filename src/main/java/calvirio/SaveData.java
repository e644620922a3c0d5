/*
 * Keeps level progress in a record store: 40 unlock flags and 40 level times, written as one
 * record of 80 big-endian ints (320 bytes) with the flags first. Constructing it loads that
 * record; when the store is empty it starts fresh progress with only the first level open and
 * stores it. save and writeRecord serialize the arrays and either add the first record or
 * overwrite record 1.
 */
package calvirio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData {

	/**
	 * Only row 0 is used; every loop runs x from 0 to 0 and y over the 40 levels.
	 */
	int[][] unlockedLevels = new int[1][40];
	int[][] levelTimes = new int[1][40];

	private boolean needsNewRecord;

	SaveData() {
		try {
			RecordStore store = RecordStore.openRecordStore("Mountain_Biker2", true); // Open or create a new record store
			int recordCount = store.getNumRecords();
			if (recordCount <= 0) {
				store.closeRecordStore();
				resetProgress(); // create a new fresh save.
				this.writeRecord(true);
				return;
			}
			// Reads record 1, which is the first ID a record store hands out.
			deserialize(store.getRecord(1));
			store.closeRecordStore();
		} catch (Exception e) {
			// Runs on any failure to open or read, leaving whatever was already loaded in place.
			unlockedLevels[0][0] = 1; // the first level is open in every save
		}
	}

	private byte[] serialize() {

		byte[] data = null;
		ByteArrayOutputStream serialOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			serialOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(serialOutputStream);
			for (int x = 0; x <= 0; x++) {
				for (int y = 0; y < 40; y++) {
					dataOutputStream.writeInt(unlockedLevels[x][y]);
				}
			}
			for (int x = 0; x <= 0; x++) {
				for (int y = 0; y < 40; y++) {
					dataOutputStream.writeInt(levelTimes[x][y]);
				}
			}
			data = serialOutputStream.toByteArray();
		} catch (Exception ignored) {
		} finally {
			try {
				dataOutputStream.close();
			} catch (Exception ignored2) {
			}
			try {
				serialOutputStream.close();
			} catch (Exception ignored2) {
			}
		}
		return data;
	}

	private void deserialize(byte[] data) {

		DataInputStream dataInputStream = null;
		try {
			dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			for (int x = 0; x <= 0; x++) {
				for (int y = 0; y < 40; y++) {
					// readInt throws at the end of a short record; the exception is swallowed, so
					// entries not yet read keep their earlier values.
					unlockedLevels[x][y] = dataInputStream.readInt();
				}
			}
			for (int x = 0; x <= 0; x++) {
				for (int y = 0; y < 40; y++) {
					levelTimes[x][y] = dataInputStream.readInt();
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception ignored2) {
			}
		}
	}

	public final void save() {
		this.writeRecord(true);
	}

	/**
	 * Whether to add or overwrite is decided from the record count on each call, so the first save
	 * creates record 1 and later saves replace it; errors are swallowed.
	 */
	public final void writeRecord(boolean forceResave) {
		try {
			RecordStore store = RecordStore.openRecordStore("Mountain_Biker2", true);
			int recordCount = store.getNumRecords();
			if (recordCount <= 0) {
				this.needsNewRecord = true;
			} else {
				this.needsNewRecord = false;
			}
			byte[] data = this.serialize();
			try {
				if (this.needsNewRecord) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} catch (RecordStoreNotFoundException re) {
			} catch (Exception ignored) {
			}
			store.closeRecordStore();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Clears every flag and time, then reopens the first level.
	 */
	private void resetProgress() {
		for (int x = 0; x <= 0; x++) {
			for (int y = 0; y < 40; y++) {
				unlockedLevels[x][y] = 0;
			}
		}
		unlockedLevels[0][0] = 1;
		for (int x = 0; x <= 0; x++) {
			for (int y = 0; y < 40; y++) {
				levelTimes[x][y] = 0;
			}
		}
	}

}
