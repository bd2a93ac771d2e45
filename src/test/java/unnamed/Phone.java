package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The phone, headless on MicroEmulator's MIDP implementation, set up as org.microemu.app.Headless does. */
class Phone
{
	/**
	 * The soft keys are -6 and -7 on a FullCanvas. The arrows are -1 to -4.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static
	{
		// Runs once per JVM, so that Image and RecordStore work with no display.
		EmulatorContext context = new EmulatorContext()
		{
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public java.io.InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context);
		common.initParams(new ArrayList(),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// The records are kept in memory. They last across Phone objects in one JVM, not across
		// runs.
		common.setRecordStoreManager(new MemoryRecordStoreManager());
	}

	final GameCanvas canvas;
	/**
	 * A 128 x 128 screen that the tests read pixels back from.
	 */
	final Image screenImage = Image.createImage(128, 128);
	private final Graphics graphics = screenImage.getGraphics();

	/** A phone with no saved game. */
	Phone()
	{
		this(null);
	}

	/** The given game on the record store as it is: a restarted MIDlet, or the canvas of a started Gamelet. */
	Phone(GameCanvas canvas)
	{
		if(canvas == null)
		{
			// A missing store throws, which is ignored; either way the game starts with no save.
			try
			{
				RecordStore.deleteRecordStore("heroes_v8");
			}
			catch(Exception ex)
			{
			}
			canvas = new GameCanvas();
		}
		this.canvas = canvas;
	}

	/** One frame, as the phone paints it. */
	void frame()
	{
		canvas.paint(graphics);
	}

	void frames(int count)
	{
		for(int i = 0; i < count; i++)
		{
			frame();
		}
	}

	/** A key pressed and released between two frames. */
	void press(int key)
	{
		// Press and release both happen before the paint, so the game sees the key in that frame.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		frame();
	}

	void press(int key, int times)
	{
		for(int i = 0; i < times; i++)
		{
			press(key);
		}
	}

	/** Frames until the screen reaches the state, or the stage the stage state where stage >= 0. */
	void until(int state, int stage)
	{
		// A cap of 2000 frames, so a state never reached fails with the state shown instead of
		// hanging.
		for(int i = 0; i < 2000; i++)
		{
			if(screen().state == state && (stage < 0 || stage().state == stage))
			{
				return;
			}
			frame();
		}
		fail("state " + state + "/" + stage + " not reached: " + screen().state + "/" + stage().state);
	}

	/** From the phone's start to the main menu. */
	Phone toMenu()
	{
		until(0, -1);
		press(Canvas.KEY_NUM5);
		until(1, -1);
		return this;
	}

	/** From the main menu: 开始游戏, the intro and the opening story skipped, on the map. */
	Phone newGame()
	{
		press(Canvas.KEY_NUM5);
		press(LEFT_SOFT);
		until(16, 4);
		press(RIGHT_SOFT);
		until(16, 0);
		return this;
	}

	/** Puts the hero on a cell, as the portals do. */
	void place(int layer, int x, int y)
	{
		// Positions are in tiles, two per cell.
		hero().setPosition(layer, x * 2, y * 2);
	}

	int cellX()
	{
		return hero().tileX >> 1;
	}

	int cellY()
	{
		return hero().tileY >> 1;
	}

	int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	GameScreen screen()
	{
		return (GameScreen)get(canvas, GameCanvas.class, "screen");
	}

	GameScreen2 stage()
	{
		return screen().stage;
	}

	Hero hero()
	{
		return stage().player;
	}

	/** The tune playing now. */
	Object tune()
	{
		return get(null, SoundPlayer.class, "currentSound");
	}

	static Object get(Object owner, Class type, String name)
	{
		try
		{
			// getDeclaredField sees only fields declared by the given class, not inherited ones.
			// getInt uses the object's own class.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static int getInt(Object owner, String name)
	{
		return ((Integer)get(owner, owner.getClass(), name)).intValue();
	}
}
