/*
 * Writes seven values under fixed codes through one SaveData, saves, and reads each one back
 * through a second, separate SaveData.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveDataTest
{
	/**
	 * Phone's class setup installs the emulator and an in-memory record store, and its constructor
	 * deletes any heroes_v8 store before SaveData runs.
	 */
	static
	{
		new Phone();
	}

	@Test
	public void valuesWrittenUnderTheHeroInfoCodesReadBackAfterSaveAndANewRecord()
	{
		SaveData save = new SaveData();
		save.writeByte((byte)1, 268500992);
		save.writeByte((byte)54, 268500994);
		save.writeValue(1234, 536936469, 0);
		save.writeValue(100, 268697625, 3);
		save.writeValue(300, 537133092, 2);
		save.writeValue(1, 273481772, 76);
		save.writeByte((byte)61, 268501115);
		save.save();

		SaveData loaded = new SaveData();
		assertEquals(1, loaded.readByte(268500992));
		assertEquals(54, loaded.readByte(268500994));
		assertEquals(1234, loaded.readValue(536936469, 0));
		assertEquals(100, loaded.readValue(268697625, 3));
		assertEquals(300, loaded.readValue(537133092, 2));
		assertEquals(1, loaded.readValue(273481772, 76));
		assertEquals(61, loaded.readByte(268501115));
	}
}
