import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The chosen language, kept in the first record of an RMS record store.
 */
public class Settings {

	public static final String[] languageCodes = {"en", "de", "it", "es"};
	public static final String[] languageNames = {"English", "Deutsch", "Italiano", "Espa\u00f1ol"};

	// -1 while nothing is stored.
	public int language = -1;

	private final String storeName;

	public Settings(String storeName) {
		this.storeName = storeName;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			try {
				language = store.getRecord(1)[0];
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			// No store or no record yet: nothing has been chosen.
		}
	}

	public void save() {
		byte[] record = {(byte) language};
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
