/*
 * Keeps a 124-byte save buffer mirrored in record 1 of a record store. The constructor loads it,
 * creating a zero-filled record when the store is empty, and save writes the whole buffer back.
 * Fields in the buffer are addressed by packed ints: the low 16 bits give the start byte, bits
 * 28–30 give the field width in bytes, and bits 16–27 give a count.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class SaveData {
    private int recordId = 1;
    /**
     * True only when load had to create the record.
     */
    public boolean isNew = false;

    private byte[] data = new byte[124];
    public SaveData() {
        load();
    }
	
    public void save() {
        RecordStore rms = null;
        try{
            rms = RecordStore.openRecordStore("heroes_v8", true);
        }catch(Exception ex)
        {
            ex = null;
        }       
        if (rms == null) {
            return;
        }
        try{
            rms.setRecord(recordId, data, 0, data.length);
        }catch (Exception e) {
            e = null;
        }
        try{
            if (rms != null)
                rms.closeRecordStore();
        }catch (Exception e) {
            e = null;
        }
        rms = null;
    }
	
    private void load() {
        RecordStore rms = null;
        try{
            rms = RecordStore.openRecordStore("heroes_v8", true);
        }catch(Exception ex)
        {
            ex = null;
        }
        if (rms == null) {
            return;
        }
        try{
            // An empty store gets a zero-filled record, which becomes record 1 because it is the
            // first one added.
            if (rms.getNumRecords() == 0){
                isNew = true;
                data = null;
                data = new byte[124];
                rms.addRecord(data, 0, 124);
            }else{
                data = null;
                data = rms.getRecord(recordId);
                isNew = false;
            }
        }catch (Exception e) {
            e = null;
        }
        try{
            if (rms != null)
                rms.closeRecordStore();
        }catch (Exception e) {
            e = null;
        }
        rms = null;
    }
	
    public int getCount(int info) {
        return info >> 16 & 4095;
    }
	
    public int getSize(int info) {
        return info >> 28 & 7;
    }
	
    public int getStart(int info) {
        return info & 65535;
    }
	
    public byte readByte(int info) {
        byte b = 0;
        int start = this.getStart(info);
        if (start < data.length)
            b = data[start];
        return b;
    }
	
	
    /**
     * Reads element offset of a field as a little-endian value. With start 10, width 2 and offset
     * 3 it reads bytes 16 and 17, giving b16 + (b17 << 8). Bytes past 124 are dropped, and a
     * position past the end returns 0.
     */
    public int readValue(int info, int offset) {
        int val = 0;
        int len = this.getSize(info);
        int pos = this.getStart(info) + offset * len;
        if (pos >= 124)
            return 0;
        for (int i = 0; pos < 124 && i < len; i++, pos++){
            // Maps the signed byte to 0..255.
            int b =(data[pos] + 256) & 255;
            val += b << (i << 3);
        }
        return val;
    }
	
    public void writeByte(byte n, int info) {
        int start = this.getStart(info);
        if (start < 124)
            data[start] = n;
    }
	
	
    /**
     * Mirrors readValue: stores the low width bytes of val, least significant first, and silently
     * truncates at the buffer end.
     */
    public void writeValue(int val, int info, int offset) {
	
        int len = this.getSize(info);
        int pos = this.getStart(info) + offset * len;
        if (pos >= 124)
            return;
        for (int i = 0; pos < 124 && i < len; i++, pos++){
            data[pos] = (byte) (val & 255);
            val >>= 8;
        }
    }
}
