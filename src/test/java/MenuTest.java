/*
 * Presses keys on the shared MIDlet's main menu and reads its private state by reflection to check
 * selection, settings, help, about, new game, resume, exit and sound. The menu and the table
 * persist between tests in one JVM, so each test starts from a reset menu and restores the static
 * GameResources values it changes. Restarts rerun the MIDlet in the same emulator, so record
 * stores survive and show what was saved.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The start, the main menu, settings, help, about, new game, resume, exit and sound, pressed
 * through the real MIDlet.
 */
public class MenuTest extends GameHarness
{
	private GameScreen menu;

	@Before
	public void toMenu() throws Exception
	{
		// showMenu gets past the splash or the table; setting screenState and overlayPhase to 0
		// closes any submenu or dialog an earlier test left open.
		menu = showMenu();
		setField(menu, "screenState", 0);
		setField(menu, "overlayPhase", 0);
	}

	@Test
	public void startLoadsThenShowsTheSplashUntilItsTimeRunsOut() throws Exception
	{
		Image background = GameResources.backgroundImage;
		restart();
		long shown = System.currentTimeMillis();
		// A new image object shows that the restart loaded the assets again.
		assertNotSame(background, GameResources.backgroundImage);
		await(GameScreen.class);
		// No key is pressed, so the splash leaves on its own, more than 3 seconds after it showed.
		assertTrue(System.currentTimeMillis() - shown > 3000);
	}

	@Test
	public void menuFocusSkipsResumeWithoutARound() throws Exception
	{
		game.screen.roundActive = false;
		menu.menuFocus = 0;
		press(DOWN);
		// Without a round, Resume (item 1) is skipped, and UP from item 0 wraps to the last item,
		// 5.
		assertEquals(2, menu.menuFocus);
		press(UP);
		assertEquals(0, menu.menuFocus);
		press(UP);
		assertEquals(5, menu.menuFocus);
		game.screen.roundActive = true;
		menu.menuFocus = 0;
		press(DOWN);
		assertEquals(1, menu.menuFocus);
		press(DOWN, FIRE);
		// Item 2 opens settings (screenState 1), and RIGHT_SOFT goes back.
		assertEquals(1, intField(menu, "screenState"));
		press(RIGHT_SOFT);
		assertEquals(0, intField(menu, "screenState"));
	}

	@Test
	public void settingsApplyAndStoreOnBackAndLoadOnTheNextStart() throws Exception
	{
		menu.menuFocus = 2;
		press(LEFT_SOFT);
		// Sound Off, hints Off, double Off, warning On, $500, coin $3.
		press(FIRE, DOWN, LEFT_SOFT, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
		// Changed settings take effect only on Back, so hints are still on here.
		assertTrue(GameResources.cardHintsEnabled);
		press(RIGHT_SOFT);
		assertSettings(false, 0, false, false, true, 500, 3);
		// Back also writes the settings to the "settings" record store.
		assertTrue(RecordStorage.exists("settings"));

		GameResources.startingCash = 100;
		GameResources.coinValue = 1;
		GameResources.cardHintsEnabled = true;
		// The statics changed above must be replaced by the stored values that the next start
		// reads.
		restart();
		assertSettings(false, 0, false, false, true, 500, 3);

		// Back to the defaults: sound loud, hints, double on, warning off, $250, $1.
		press(FIRE);
		// The restart built a new GameScreen, so the old reference no longer shows.
		menu = (GameScreen) current();
		menu.menuFocus = 2;
		press(FIRE, FIRE, FIRE, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, FIRE, FIRE, FIRE, DOWN);
		for (int i = 0; i < 7; i++)
			press(FIRE);
		press(RIGHT_SOFT);
		assertSettings(true, 75, true, true, false, 250, 1);
	}

	private void assertSettings(boolean sound, int volume, boolean hints, boolean doubleUp, boolean warning, int cash, int coin)
	{
		assertEquals(sound, GameResources.soundEnabled);
		assertEquals(volume, GameResources.volume);
		// The sound player's flag follows soundEnabled.
		assertEquals(sound, GameResources.soundPlayer.enabled);
		assertEquals(hints, GameResources.cardHintsEnabled);
		assertEquals(doubleUp, GameResources.doubleOrNothingEnabled);
		assertEquals(warning, GameResources.playWarningEnabled);
		assertEquals(cash, GameResources.startingCash);
		assertEquals(coin, GameResources.coinValue);
	}

	@Test
	public void eachHelpTopicOpensAndScrollsAndCloses() throws Exception
	{
		menu.menuFocus = 3;
		press(FIRE);
		for (int topic = 0; topic < 5; topic++)
		{
			assertEquals(topic, menu.helpFocus);
			press(FIRE);
			settle();
			assertEquals(2, intField(menu, "dialogKind"));
			int lines = ((String[]) field(menu, "wrappedHelpLines")).length;
			for (int i = 0; i < lines; i++)
				press(DOWN);
			// Help pages hold 12 lines: for a 20-line text DOWN stops at offset 8 and UP then
			// gives 7; a text of 12 lines or fewer stays at 0.
			assertEquals(Math.max(0, lines - 12), intField(menu, "helpScrollOffset"));
			Image frame = Image.createImage(240, 320);
			menu.render(frame.getGraphics(), 240, 320);
			int[] pixel = new int[1];
			frame.getRGB(pixel, 0, 1, 204, 100, 1, 1);
			// The scroller's white track stands beside a text longer than a page.
			assertEquals(lines > 12, (pixel[0] & 0xFFFFFF) == 0xFFFFFF);
			press(UP);
			assertEquals(Math.max(0, lines - 13), intField(menu, "helpScrollOffset"));
			press(RIGHT_SOFT);
			settle();
			assertEquals(0, intField(menu, "overlayPhase"));
			// DOWN moves the help list on to the next of the five topics.
			press(DOWN);
		}
		press(RIGHT_SOFT);
		// RIGHT_SOFT on the help list returns to the top menu.
		assertEquals(0, intField(menu, "screenState"));
	}

	@Test
	public void aboutOpensAndClosesWithOk() throws Exception
	{
		menu.menuFocus = 4;
		// LEFT_SOFT selects an item as FIRE does; About is dialog kind 0.
		press(LEFT_SOFT);
		settle();
		assertEquals(0, intField(menu, "dialogKind"));
		assertEquals(1, intField(menu, "overlayPhase"));
		press(RIGHT_SOFT);
		settle();
		assertEquals(0, intField(menu, "overlayPhase"));
	}

	@Test
	public void newGameUsesTheSettingsAndAsksFirstDuringARound() throws Exception
	{
		game.screen.roundActive = false;
		GameResources.startingCash = 5000;
		GameResources.coinValue = 25;
		menu.menuFocus = 0;
		press(FIRE);
		await(VideoPokerScreen.class);
		// With no round, New Game starts at once from the current starting cash and coin value.
		assertEquals(5000, game.screen.credits);
		assertEquals(25, game.screen.coinValue);

		game.showMainMenu();
		await(GameScreen.class);
		// Credits of 7 mark the old game, so the return to 5000 below shows that a new one began.
		game.screen.credits = 7;
		menu.menuFocus = 0;
		press(FIRE);
		settle();
		// During a round New Game asks first (dialog kind 1); RIGHT_SOFT declines and the menu
		// stays.
		assertEquals(1, intField(menu, "dialogKind"));
		press(RIGHT_SOFT);
		settle();
		assertSame(menu, current());
		press(FIRE);
		settle();
		// Accepting starts over with the starting cash.
		press(LEFT_SOFT);
		await(VideoPokerScreen.class);
		assertEquals(5000, game.screen.credits);
		// Restores the defaults for later tests.
		GameResources.startingCash = 250;
		GameResources.coinValue = 1;
	}

	@Test
	public void resumeReturnsToTheTableAsItWas() throws Exception
	{
		game.startNewGame();
		await(VideoPokerScreen.class);
		press(FIRE);
		// FIRE on a fresh table raises the bet to 2 coins.
		assertEquals(2, game.screen.betLevel);
		// Options, then Main Menu.
		press(RIGHT_SOFT, DOWN, LEFT_SOFT);
		await(GameScreen.class);
		menu.menuFocus = 1;
		press(FIRE);
		await(VideoPokerScreen.class);
		// resumeGame only reloads images and shows the table, so the bet and state 0 are as they
		// were.
		assertEquals(2, game.screen.betLevel);
		assertEquals(0, game.screen.state);
	}

	@Test
	public void exitAsksDuringAHandAndTheGameResumesAfterARestart() throws Exception
	{
		game.startNewGame();
		await(VideoPokerScreen.class);
		press(RIGHT, FIRE);
		assertTrue(game.screen.isHandInProgress());
		int credits = game.screen.credits;
		game.showMainMenu();
		await(GameScreen.class);
		menu.menuFocus = 5;
		press(FIRE);
		settle();
		// With a hand in progress Exit asks first, with dialog kind 3.
		assertEquals(3, intField(menu, "dialogKind"));
		press(RIGHT_SOFT);
		settle();
		press(RIGHT_SOFT);
		settle();
		press(LEFT_SOFT);
		// Exiting calls destroyApp, which saves the round while it is active.
		assertFalse(current() instanceof GameScreen);

		restart();
		press(FIRE);
		await(GameScreen.class);
		assertTrue(game.screen.roundActive);
		// run() loads the saved state, so the round and its credits come back.
		assertEquals(credits, game.screen.credits);

		// No hand in progress: Exit leaves at once.
		menu = (GameScreen) current();
		menu.menuFocus = 5;
		press(FIRE);
		assertFalse(current() instanceof GameScreen);
		// Restarts again so that later tests have a running MIDlet.
		restart();
	}

	@Test
	public void soundPlaysAtTheSetVolumeAndNotWhenOff() throws Exception
	{
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		game.startNewGame();
		await(VideoPokerScreen.class);
		try
		{
			System.setOut(new PrintStream(log, true));
			GameResources.soundEnabled = false;
			press(FIRE);
			// With sound off the key press logs nothing.
			assertEquals("", log.toString());

			GameResources.soundEnabled = true;
			GameResources.setVolume(25);
			press(FIRE);
			// The placeholder AMR sound can't be played here: that is logged, not thrown.
			assertTrue(log.toString(), log.toString().indexOf("Playing /sounds/coin.amr (audio/amr)") >= 0);
			assertTrue(log.toString().indexOf("Unable to play coin.amr") >= 0);
			// setVolume reaches the player's stored level.
			assertEquals(25, intField(GameResources.soundPlayer, "volume"));

			GameResources.setVolume(0);
			log.reset();
			press(FIRE);
			// At volume 0 no failure is logged for the coin sound.
			assertEquals(-1, log.toString().indexOf("Unable"));
		}
		finally
		{
			System.setOut(out);
			GameResources.soundEnabled = true;
			// Puts sound back on at the default volume of 75.
			GameResources.setVolume(75);
		}
	}
}
