/*
 * Serves two jobs through shared static state. setSource takes a PNG file's bytes and finds its
 * palette chunk, and setPixels supplies a table of 12-bit colours. Each buildImage call writes one
 * row of that table into the palette, fixes the chunk CRC and decodes a new Image; release drops
 * both buffers. Save data lives in a single RecordStore record: beginRecord, the write methods and
 * saveStore build and store it, and loadStore followed by reads in the same order gets it back,
 * with readPos as the one cursor for both directions.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PngStore
{
  private static byte[] imageBytes;
  private static int rowWidth;
  private static short[] shortPixels;
  private static int writePos;
  private static byte[] recordBuffer;
  private static byte tag = 22;
  private static int readPos;

  /**
   * Each 12-bit colour becomes three bytes whose high nibbles carry its three 4-bit parts: 0x0F84
   * writes 0xF0, 0x80, 0x40.
   */
  public static final Image buildImage(int row)
  {
    int sourceIndex = row * rowWidth;
    int pos = writePos;
    for (int x = 0; x < rowWidth; x++)
    {
      short pixel = shortPixels[sourceIndex++];
      imageBytes[pos++] = (byte)(pixel >> 4 & 0xF0);
      imageBytes[pos++] = (byte)(pixel & 0xF0);
      imageBytes[pos++] = (byte)(pixel << 4 & 0xF0);
    }
    computeCrc();
    return Image.createImage(imageBytes, 0, imageBytes.length);
  }

  public static final void release()
  {
    imageBytes = null;
    shortPixels = null;
  }

  public static final void setSource(byte[] source)
  {
    // writePos ends up just past the chunk type, where the data starts; if no type is found it
    // keeps its old value.
    imageBytes = source;
    // locate the data of the PLTE chunk
    for (int i = 0; i < imageBytes.length; i++)
    {
      if ((imageBytes[i] == 80) && (imageBytes[(i + 1)] == 76) && (imageBytes[(i + 2)] == 84) && (imageBytes[(i + 3)] == 69))
      {
        writePos = (i + 4);
        break;
      }
    }
  }

  public static final void setPixels(short[] pixels, int rowWidth, int rows)
  {
    PngStore.rowWidth = rowWidth;
    shortPixels = pixels;
  }

  /**
   * Byte 0 is kept for the checksum and bytes 1 to 3 are fixed markers that loadStore checks, so
   * data starts at 4.
   */
  public static final void beginRecord(int length)
  {
    recordBuffer = new byte[length];
    recordBuffer[0] = 0;
    recordBuffer[1] = 83;
    recordBuffer[2] = 83;
    recordBuffer[3] = tag;
    readPos = 4;
  }

  public static final boolean deleteStore(String name)
  {
    try
    {
      RecordStore.deleteRecordStore(name);
      return true;
    }
    catch (RecordStoreException e)
    {}
    return false;
  }

  public static final void discardRecord()
  {
    recordBuffer = null;
  }

  public static final boolean readBoolean()
  {
    if (recordBuffer[(readPos++)] != 0) return true;
    return false;
  }

  public static final byte readByte()
  {
    return recordBuffer[(readPos++)];
  }

  public static final boolean loadStore(String name)
  {
    try
    {
      RecordStore store;
      if ((store = RecordStore.openRecordStore(name, true)) == null) return false;
      RecordEnumeration enumeration;
      if ((enumeration = store.enumerateRecords(null, null, false)).numRecords() > 0)
      {
        recordBuffer = enumeration.nextRecord();
        store.closeRecordStore();
        readPos = 4;
        // A record with a wrong header is dropped and false returned.
        if ((recordBuffer != null) && (recordBuffer.length >= 4) && (recordBuffer[1] == 83) && (recordBuffer[2] == 83) && (recordBuffer[3] == tag))
        {
          // the first byte holds the checksum
          byte checksum = recordBuffer[0];
          // compute checksum over the rest of the buffer and compare with the stored value
          for (int i = 1; i < recordBuffer.length; i++) checksum ^= recordBuffer[i];
          if (checksum == 0) return true;
          return false;
        }
        discardRecord();
      }
      else store.closeRecordStore();
      return false;
    }
    catch (RecordStoreException e)
    {}
    return false;
  }

  /**
   * Big-endian, matching writeInt.
   */
  public static final int readInt()
  {
    return ((recordBuffer[(readPos++)] & 0xFF) << 24) + ((recordBuffer[(readPos++)] & 0xFF) << 16) + ((recordBuffer[(readPos++)] & 0xFF) << 8) + ((recordBuffer[(readPos++)] & 0xFF) << 0);
  }

  public static final short readShort()
  {
    return (short)(((recordBuffer[(readPos++)] & 0xFF) << 8) + ((recordBuffer[(readPos++)] & 0xFF) << 0));
  }

  public static final void writeInt(int value)
  {
    writeByte((byte)(value >>> 24 & 0xFF));
    writeByte((byte)(value >>> 16 & 0xFF));
    writeByte((byte)(value >>> 8 & 0xFF));
    writeByte((byte)(value >>> 0 & 0xFF));
  }

  public static final void writeShort(short value)
  {
    writeByte((byte)(value >>> 8 & 0xFF));
    writeByte((byte)(value >>> 0 & 0xFF));
  }

  public static final void writeBoolean(boolean value)
  {
    writeByte((byte)(value ? 1 : 0));
  }

  /**
   * Writes past the buffer end are silently dropped, so the length given to beginRecord must cover
   * every write.
   */
  public static final void writeByte(byte value)
  {
    if (readPos < recordBuffer.length) recordBuffer[(readPos++)] = value;
  }

  public static final boolean saveStore(String name)
  {
    byte checksum = 0;
    // The checksum covers the whole buffer, but only the first readPos bytes are stored; unwritten
    // bytes are zero and leave an XOR unchanged, so the stored part still checks out.
    for (int i = 1; i < recordBuffer.length; i++) checksum = (byte)(checksum ^ recordBuffer[i]);
    recordBuffer[0] = checksum;
    try
    {
      RecordStore store;
      if ((store = RecordStore.openRecordStore(name, true)) == null) return false;
      RecordEnumeration enumeration;
      // An existing record is overwritten in place, so the store keeps a single record.
      if ((enumeration = store.enumerateRecords(null, null, false)).numRecords() > 0) store.setRecord(enumeration.previousRecordId(), recordBuffer, 0, readPos);
      else
        store.addRecord(recordBuffer, 0, readPos);
      store.closeRecordStore();
      return true;
    }
    catch (RecordStoreException e)
    {}
    return false;
  }

  // recomputes the CRC of the PLTE chunk after its data was rewritten
  private static final void computeCrc()
  {
    int[] crcTable = new int[256];
    for (int n = 0; n < 256; n++)
    {
      int crc = n;
      for (int k = 0; k < 8; k++)
      {
        // Builds the standard CRC-32 table that PNG uses, with the reflected polynomial
        // 0xEDB88320.
        if ((crc & 0x1) != 0) crc = 0xEDB88320 ^ crc >>> 1;
        else crc >>>= 1;
      }
      crcTable[n] = crc;
    }
    // Only the two low bytes of the big-endian length field are read, so the chunk data must be
    // shorter than 65536 bytes.
    int length = (imageBytes[writePos - 5] & 0xFF) + 256 * (imageBytes[(writePos - 6)] & 0xFF);
    int crc = -1;
    // The CRC covers the 4 type bytes plus the data, as PNG requires, and is written big-endian
    // right after the data.
    for (int k = 0; k < length + 4; k++) crc = crcTable[((crc ^ imageBytes[(writePos - 4 + k)]) & 0xFF)] ^ crc >>> 8;
    int inverted = crc ^ 0xFFFFFFFF;
    imageBytes[(writePos + length + 0)] = (byte)(inverted >>> 24 & 0xFF);
    imageBytes[(writePos + length + 1)] = (byte)(inverted >>> 16 & 0xFF);
    imageBytes[(writePos + length + 2)] = (byte)(inverted >>> 8 & 0xFF);
    imageBytes[(writePos + length + 3)] = (byte)(inverted & 0xFF);
  }
}
