package unnamed;

import java.util.ArrayList;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static
	{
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
		common.setRecordStoreManager(new MemoryRecordStoreManager());
	}

	final GameCanvas canvas = new GameCanvas();
	private final Graphics graphics = Image.createImage(128, 128).getGraphics();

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
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		frame();
	}

	GameScreen screen()
	{
		try
		{
			Field field = GameCanvas.class.getDeclaredField("state");
			field.setAccessible(true);
			return (GameScreen)field.get(canvas);
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	Hero hero()
	{
		return screen().stage.player;
	}
}
