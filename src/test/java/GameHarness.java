import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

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
	/**
	 * These are the key codes that the screens' keyPressed receives.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static VideoPoker game;

	public static synchronized void start() throws Exception
	{
		// The MIDlet starts only once per JVM. synchronized keeps two tests from starting it at
		// the same time.
		if (game == null)
		{
			// The 240 × 320 device matches the images that the tests render into.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "VideoPoker" });
			awaitSplash();
		}
	}

	/**
	 * Starts the MIDlet again in the same emulator, which keeps its record stores, as a phone does.
	 */
	public static void restart() throws Exception
	{
		// Cleared so that game is only set again once the new MIDlet shows its splash.
		game = null;
		// The emulator's instance is private, so it is reached by reflection.
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Common) instance.get(null)).initMIDlet(true);
		awaitSplash();
	}

	private static void awaitSplash() throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		// Both checks are needed: the new MIDlet must be running and its splash must show.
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
			// The pause lets the screen run a few frames before the next key.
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

	/**
	 * Starts the game if need be and goes on to the main menu.
	 */
	public static GameScreen showMenu() throws Exception
	{
		start();
		if (current() instanceof SplashScreen)
			press(FIRE);
		if (current() instanceof VideoPokerScreen)
			game.showMainMenu();
		await(GameScreen.class);
		return (GameScreen) current();
	}

	/**
	 * A new game on the table, with the settings that the table tests assume.
	 */
	public static VideoPokerScreen newTable(boolean doubleUp) throws Exception
	{
		// The table starts from the main menu, as the player's New Game does.
		showMenu();
		GameResources.startingCash = 1000;
		GameResources.coinValue = 5;
		GameResources.doubleOrNothingEnabled = doubleUp;
		GameResources.playWarningEnabled = false;
		GameResources.cardHintsEnabled = true;
		game.startNewGame();
		await(VideoPokerScreen.class);
		return game.screen;
	}

	public static CardList cards(String notation)
	{
		CardList list = new CardList();
		for (int i = 0; i + 1 < notation.length(); i += 3)
			list.add(new Card(notation.substring(i, i + 2)));
		return list;
	}

	/**
	 * The next decks that the game shuffles start with these cards, in this order.
	 */
	public static void stackDecks(final String[] tops) throws Exception
	{
		Field random = VideoPoker.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(game, new Random()
		{
			private int calls = 0;
			private Vector laid = new Vector();

			// CardList.shuffledDeck lays suit 0 ace to king first, then suits 1 to 3, each at the
			// place that nextInt picks among those laid: the one that keeps the wanted order.
			public int nextInt(int bound)
			{
				// Each deck takes 52 calls. Decks past the list get no wanted cards.
				String top = calls / 52 < tops.length ? tops[calls / 52] : "";
				int card = calls++ % 52;
				if (card == 0)
					laid.removeAllElements();
				// The call order matches shuffledDeck: calls 0 to 12 are suit 0 ace to king. A ten
				// is written with T, as in the notation.
				String code = new Card(card % 13 + 1, card / 13).toString().replace("10", "T");
				// Wanted cards sort by where they stand in top. Others get 1000 and up, so they
				// follow in the order they were laid.
				int order = top.indexOf(code) >= 0 ? top.indexOf(code) : 1000 + card;
				int place = 0;
				// The place among the cards already laid keeps the orders sorted. Returning it
				// makes insertElementAt build the same order in the real deck.
				while (place < laid.size() && ((Integer) laid.elementAt(place)).intValue() < order)
					place++;
				laid.insertElementAt(Integer.valueOf(order), place);
				return place;
			}
		});
	}

	/**
	 * Deals at the current bet with the deck stacked, and waits for the five cards to show.
	 */
	public static void deal(String top) throws Exception
	{
		stackDecks(new String[] { top });
		setField(game.screen, "buttonCursor", 1);
		press(LEFT_SOFT);
		// State 2 is where the holds are chosen.
		awaitState(2);
	}

	public static void awaitState(int state) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		while (game.screen.state != state)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + game.screen.state + ", not " + state);
			Thread.sleep(20);
		}
		// A short pause once the state is reached lets that frame run.
		Thread.sleep(60);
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
