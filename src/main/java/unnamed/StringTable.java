/*
 * Reads a string table from a stream, made of a count, count+1 offsets and a UTF-8 text block;
 * getString cuts text between neighbouring offsets.
 */
package unnamed;

import java.io.DataInputStream;

public class StringTable
{
	public int count;

	private String text;
	private short[] offsets;

	public StringTable(DataInputStream dis)
	{
		try
		{
			count = dis.readUnsignedShort();
			// Entry i ends where i+1 starts; offsets {0,3,7} give strings [0,3) and [3,7).
			offsets = new short[count + 1];
			for(int i = 0; i <= count; ++i)
			{
				offsets[i] = dis.readShort();
			}

			int length = dis.readInt();
			byte[] bytes = new byte[length];
			dis.readFully(bytes, 0, length);
			text = new String(bytes, 0, length, "UTF-8");
			bytes = null;
		}
		catch(Exception ex)
		{
			// After any read error, getString returns "" for every id.
			count = 0;
		}

		System.gc();
	}

	public String getString(int id)
	{
		if(id >= 0 && id < count)
		{
			return text.substring(offsets[id], offsets[id + 1]);
		}
		else
		{
			return "";
		}
	}
}
