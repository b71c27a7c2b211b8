import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet once per test JVM in MicroEmulator's headless mode, and presses keys on
 * the screen that shows.
 */
public class GameHarness
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static VideoPoker game;

	public static synchronized void start() throws Exception
	{
		if (game == null)
		{
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "VideoPoker" });
			awaitSplash();
		}
	}

	/**
	 * Starts the MIDlet again in the same emulator, which keeps its record stores, as a phone does.
	 */
	public static void restart() throws Exception
	{
		game = null;
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Common) instance.get(null)).initMIDlet(true);
		awaitSplash();
	}

	private static void awaitSplash() throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof VideoPoker) || !(current() instanceof SplashScreen))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the splash screen never showed");
			Thread.sleep(20);
		}
		game = (VideoPoker) MIDletBridge.getCurrentMIDlet();
	}

	public static Displayable current()
	{
		return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/**
	 * Presses each key on the screen showing at that moment, and lets the screens run a few frames.
	 */
	public static void press(int... keys) throws Exception
	{
		for (int i = 0; i < keys.length; i++)
		{
			Displayable screen = current();
			if (screen instanceof GameScreen)
				((GameScreen) screen).keyPressed(keys[i]);
			else if (screen instanceof VideoPokerScreen)
				((VideoPokerScreen) screen).keyPressed(keys[i]);
			else
				((SplashScreen) screen).keyPressed(keys[i]);
			Thread.sleep(60);
		}
	}

	/**
	 * Waits until the given screen class shows.
	 */
	public static void await(Class screen) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (current() == null || current().getClass() != screen)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError(screen.getName() + " never showed; showing: " + current());
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for dialog and popup animations and card reveals to finish.
	 */
	public static void settle() throws Exception
	{
		Thread.sleep(1000);
	}

	public static Object field(Object target, String name) throws Exception
	{
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	public static void setField(Object target, String name, int value) throws Exception
	{
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(target, value);
	}

	public static int intField(Object target, String name) throws Exception
	{
		return ((Integer) field(target, name)).intValue();
	}
}
