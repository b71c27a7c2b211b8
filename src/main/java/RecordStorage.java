import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps each named block of bytes as the single record of a record store of that name.
 * Failures are thrown on to the caller, which decides whether to ignore them.
 */
public final class RecordStorage
{
	public static boolean exists(String name)
	{
		String[] names = RecordStore.listRecordStores();
		
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(name))
				return true;
		}
		return false;
	}

	public static byte[] read(String name) throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(name, false);
		try
		{
			return store.getRecord(1);
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/**
	 * The first write adds record 1, and later writes replace it.
	 */
	public static void write(byte[] data, String name) throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(name, true);
		try
		{
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		finally
		{
			store.closeRecordStore();
		}
	}
}
