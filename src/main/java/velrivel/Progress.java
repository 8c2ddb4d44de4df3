package velrivel;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress: how many levels are unlocked, kept in a record store so it survives a
 * restart. Load and save failures are ignored, leaving the values in memory as they are.
 */
final class Progress
{
    private static final String STORE_NAME = "velrivel";

    int unlockedLevels = 1;
    boolean animating = false;

    Progress()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0)
                unlockedLevels = store.getRecord(1)[0];
            store.closeRecordStore();
        }
        catch (Exception e) {}
    }

    public final void save()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The count is kept as one signed byte, so only counts up to 127 read back unchanged.
            byte data[] = { (byte) unlockedLevels };
            // The first save adds record 1 and later saves overwrite it, so this class never adds
            // a second record.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e) {}
    }
}
