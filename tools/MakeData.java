/*
 * Writes the game's data files r, b, e and t into src/main/resources from the readable text in
 * tools/data, in the formats that GameScreen, StringTable, MapLayer, Hero and GameScreen2 read.
 * Run it from the project's root: java tools/MakeData.java
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A standalone build tool whose static methods share the widths and heights tables and build each
 * output file in memory before writing it in one go; any malformed input line ends the run with an
 * exception.
 */
public class MakeData
{
	/**
	 * Both paths are relative to the working directory, so running from anywhere but the project
	 * root reads and writes the wrong place.
	 */
	static final Path DATA = Paths.get("tools", "data");
	static final Path OUT = Paths.get("src", "main", "resources");
	static final int ENTRIES = 47;
	static final int SIZE = 32;

	/**
	 * Filled by writeResources for image entries and read later by writeMap and writeHero, which
	 * is why those two run only after the entry loop; tune entries leave 0 here.
	 */
	static int[] widths = new int[ENTRIES];
	static int[] heights = new int[ENTRIES];

	public static void main(String[] args) throws IOException
	{
		Files.createDirectories(OUT);
		writeResources();
		writeScrollText("intro.txt", "b");
		writeScrollText("ending.txt", "e");
		writeStory();
	}

	/** The lines of a data file; with comments, those starting with # and empty ones are left out. */
	static List<String> lines(String name, boolean comments) throws IOException
	{
		// With comments false every line is kept, blank and # lines included, because those files
		// count each line.
		List<String> result = new ArrayList<>();
		for(String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8))
		{
			if(!comments || !(line.startsWith("#") || line.isEmpty()))
			{
				result.add(line);
			}
		}
		return result;
	}

	static void fail(String message)
	{
		throw new IllegalStateException(message);
	}

	// /r: the entry offsets, the images and tunes, the help pages, the map and the hero's data
	static void writeResources() throws IOException
	{
		// Tunes and PNGs are packed back to back here, so each offset is relative to the start of
		// this block, not to the file.
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		int[] offsets = new int[ENTRIES + 1];
		List<String> images = lines("images.txt", true);
		if(images.size() != ENTRIES)
		{
			fail("images.txt needs entries 0-" + (ENTRIES - 1));
		}
		for(int i = 0; i < ENTRIES; i++)
		{
			// Fields are split on single spaces; the first must equal the line's position, so
			// lines must appear in entry order 0 to 46.
			String[] parts = images.get(i).split(" ");
			if(Integer.parseInt(parts[0]) != i)
			{
				fail("images.txt: entry " + i + " expected, not " + parts[0]);
			}
			offsets[i] = entries.size();
			if(parts[1].equals("tune"))
			{
				for(int b = 2; b < parts.length; b++)
				{
					// Each remaining field is a hex byte, so "tune 3f 0a" stores the two bytes
					// 0x3f and 0x0a.
					entries.write(Integer.parseInt(parts[b], 16));
				}
				continue;
			}
			// Every image is a solid rectangle of the given size filled with one hex RGB colour,
			// such as ff0000.
			widths[i] = Integer.parseInt(parts[1]);
			heights[i] = Integer.parseInt(parts[2]);
			int colour = Integer.parseInt(parts[3], 16);
			BufferedImage image = new BufferedImage(widths[i], heights[i], BufferedImage.TYPE_INT_RGB);
			for(int y = 0; y < heights[i]; y++)
			{
				for(int x = 0; x < widths[i]; x++)
				{
					image.setRGB(x, y, colour);
				}
			}
			ImageIO.write(image, "png", entries);
		}
		// The extra final offset lets entry i's length be read as offsets[i + 1] - offsets[i], the
		// last entry included.
		offsets[ENTRIES] = entries.size();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The header is one count byte (48) plus 48 four-byte offsets, 193 bytes, so entry i
		// starts at file position 193 + offsets[i].
		out.writeByte(offsets.length);
		for(int offset : offsets)
		{
			out.writeInt(offset);
		}
		entries.writeTo(out);
		// Help, map and hero data follow the entries in this fixed order with no offsets of their
		// own.
		writeHelp(out);
		writeMap(out);
		writeHero(out);
		Files.write(OUT.resolve("r"), bytes.toByteArray());
	}

	// StringTable: count, count + 1 character offsets, the byte length and the UTF-8 text
	static void writeHelp(DataOutputStream out) throws IOException
	{
		List<String> help = lines("help.txt", false);
		out.writeShort(help.size());
		int offset = 0;
		// Offsets count UTF-16 characters, not bytes: lines "ab" and "c" give 0, 2, 3 and the text
		// "abc".
		out.writeShort(offset);
		for(String line : help)
		{
			offset += line.length();
			out.writeShort(offset);
		}
		byte[] text = String.join("", help).getBytes(StandardCharsets.UTF_8);
		out.writeInt(text.length);
		out.write(text);
	}

	static void writeMap(DataOutputStream out) throws IOException
	{
		Map<Character, String[]> legend = new HashMap<>();
		List<String> rows = new ArrayList<>();
		for(String line : lines("map.txt", true))
		{
			if(line.startsWith("legend "))
			{
				// "legend X fields": the character is at index 7 and the fields start at 9; a
				// later line for the same character replaces the earlier one.
				legend.put(line.charAt(7), line.substring(9).split(" "));
			}
			else
			{
				rows.add(line);
			}
		}
		// The first 32 rows are layer 0 and the next 32 are layer 1.
		if(rows.size() != 2 * SIZE)
		{
			fail("map.txt needs two layers of " + SIZE + " rows");
		}

		out.writeByte(2);
		out.writeByte(SIZE);
		out.writeByte(SIZE);
		out.writeByte(0);
		List<int[]> objects = new ArrayList<>();
		List<int[]> spawns = new ArrayList<>();
		for(int layer = 0; layer < 2; layer++)
		{
			for(int y = 0; y < SIZE; y++)
			{
				String row = rows.get(layer * SIZE + y);
				for(int x = 0; x < SIZE; x++)
				{
					String[] cell = legend.get(row.charAt(x));
					// Every character must be in the legend, and every row must be 32 characters
					// long.
					if(cell == null || row.length() != SIZE)
					{
						fail("map.txt: layer " + layer + ", row " + y + " at " + x);
					}
					// Field 0 is the cell's byte; fields 1-2 and 3-4 add an object or a spawn
					// unless the field is "-".
					out.writeByte(Integer.parseInt(cell[0]));
					if(!cell[1].equals("-"))
					{
						objects.add(new int[]{layer, x, y, Integer.parseInt(cell[1]), Integer.parseInt(cell[2])});
					}
					if(!cell[3].equals("-"))
					{
						// Spawn records are seven bytes, the last two always 0.
						spawns.add(new int[]{layer, x, y, Integer.parseInt(cell[3]), Integer.parseInt(cell[4]), 0, 0});
					}
				}
			}
		}

		// map objects in drawing order: by layer, then y, then x
		out.writeInt(objects.size());
		// Each object is five bytes: layer, x, y and its two legend values.
		for(int[] object : objects)
		{
			writeBytes(out, object);
		}

		// frame sizes: the width, and how far the image reaches left of and above its cell
		out.writeByte(16);
		for(int frame = 0; frame < 16; frame++)
		{
			// Frames use image entries 7 to 22; a 48 by 40 image gives (48 - 32) / 2 = 8 and 40 -
			// 15 = 25.
			int width = widths[7 + frame];
			int height = heights[7 + frame];
			writeBytes(out, new int[]{0, width, frame, 0, 0, (width - 32) / 2, height - 15});
		}

		// the save record keeps one flag a spawn for exactly 77 spawns
		if(spawns.size() != 77)
		{
			fail("map.txt has " + spawns.size() + " spawns; the save record needs 77");
		}
		out.writeByte(spawns.size());
		for(int[] spawn : spawns)
		{
			writeBytes(out, spawn);
		}
	}

	static void writeHero(DataOutputStream out) throws IOException
	{
		List<int[]> equipment = new ArrayList<>();
		List<int[]> monsters = new ArrayList<>();
		// Number lines must follow an "equipment" or "monsters" heading, since section starts as
		// null.
		List<int[]> section = null;
		for(String line : lines("hero.txt", true))
		{
			if(line.equals("equipment") || line.equals("monsters"))
			{
				section = line.equals("equipment") ? equipment : monsters;
				continue;
			}
			String[] parts = line.split(" ");
			int[] values = new int[parts.length];
			for(int i = 0; i < parts.length; i++)
			{
				values[i] = Integer.parseInt(parts[i]);
			}
			section.add(values);
		}

		out.writeByte(equipment.size());
		for(int[] item : equipment)
		{
			// The three fields share one short, so they stay apart only within 0-15, 0-31 and
			// 0-127; 1, 2, 3 packs to 4096 + 256 + 3 = 4355.
			out.writeShort(item[0] << 12 | item[1] << 7 | item[2]);
		}

		out.writeByte(monsters.size());
		for(int i = 0; i < monsters.size(); i++)
		{
			int[] monster = monsters.get(i);
			// Monster i needs at least nine values and image 23 + i; with monster[7] = 20 and
			// monster[8] = 16 that image must be 32 by 20.
			if(widths[23 + i] != 2 * monster[8] || heights[23 + i] != monster[7])
			{
				fail("image " + (23 + i) + " must be two frames of monster " + i);
			}
			writeBytes(out, monster);
		}
	}

	static void writeBytes(DataOutputStream out, int[] values) throws IOException
	{
		for(int value : values)
		{
			// writeByte keeps only the low eight bits of each value.
			out.writeByte(value);
		}
	}

	// /b and /e: a header, the characters of each line and the UTF-8 text; an empty line is 0 characters
	static void writeScrollText(String name, String file) throws IOException
	{
		// Blank lines are kept as 0-character lines; "Hi", "" and "Yo" give three pairs (2,0),
		// (0,0), (2,0) and the four bytes "HiYo".
		List<String> text = lines(name, false);
		byte[] bytes = String.join("", text).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeByte(text.size());
		out.writeShort(0);
		out.writeShort(bytes.length);
		for(String line : text)
		{
			out.writeByte(line.length());
			out.writeByte(0);
		}
		out.write(bytes);
		Files.write(OUT.resolve(file), data.toByteArray());
	}

	// /t: the chapters, their segments (characters and speaker) and the UTF-8 text of all chapters
	static void writeStory() throws IOException
	{
		List<List<String>> chapters = new ArrayList<>();
		for(String line : lines("story.txt", true))
		{
			// A segment line before the first "chapter " heading fails, as there is no chapter to
			// add it to.
			if(line.startsWith("chapter "))
			{
				chapters.add(new ArrayList<>());
			}
			else
			{
				chapters.get(chapters.size() - 1).add(line);
			}
		}

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int segments = 0;
		for(List<String> chapter : chapters)
		{
			segments += chapter.size();
		}
		out.writeByte(chapters.size());
		out.writeShort(segments);

		// The index of the chapter's first segment in the flat segment list written after the
		// chapter records.
		int first = 0;
		for(List<String> chapter : chapters)
		{
			// Start and length are byte positions in the shared text block, unlike the per-segment
			// character counts.
			int start = text.size();
			for(String segment : chapter)
			{
				// A segment line is a speaker digit, one separator character, then the text: "1
				// Hello" is speaker 1 with 5 characters.
				text.write(segment.substring(2).getBytes(StandardCharsets.UTF_8));
			}
			out.writeByte(first);
			out.writeByte(chapter.size());
			out.writeShort(start);
			out.writeShort(text.size() - start);
			first += chapter.size();
		}
		for(List<String> chapter : chapters)
		{
			for(String segment : chapter)
			{
				out.writeByte(segment.length() - 2);
				out.writeByte(segment.charAt(0) - '0');
			}
		}
		// The text block follows all tables, so segment counts and lengths must be read before it.
		text.writeTo(out);
		Files.write(OUT.resolve("t"), data.toByteArray());
	}
}
