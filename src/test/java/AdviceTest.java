/*
 * Drives the best-play advice through the running table and through PokerHands directly. Each
 * table test stacks the deck with deal, then reads the screen's private fields by reflection or
 * samples rendered pixels; the last test checks bestPlay's line order and holds without the
 * emulator. Settings in GameResources are static and outlive a test, so a test that changes one
 * sets it back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The best-play advice: stars over the best holds, Show Hint, the play warning, and the strategy
 * that picks the play.
 */
public class AdviceTest extends GameHarness
{
	@Test
	public void starsStandOverTheBestHoldsOnlyWithCardHintsOn() throws Exception
	{
		VideoPokerScreen table = newTable(false);
		deal("Jh Js 4h 7h 9h");
		// The pair of jacks is the best play here, so only cards 0 and 1 carry a star.
		assertEquals("11000", stars(table));
		GameResources.cardHintsEnabled = false;
		assertEquals("00000", stars(table));
		// Sets the flag back, since later tests on the shared MIDlet expect hints on.
		GameResources.cardHintsEnabled = true;
	}

	/**
	 * Renders a 240 by 320 frame and samples one pixel per card column, at x = 45 + 34c (45, 79,
	 * and so on to 181) and y = 132; gold 0xFFD700 reads as a star, '1'.
	 */
	private String stars(VideoPokerScreen table)
	{
		Image frame = Image.createImage(240, 320);
		table.render(frame.getGraphics(), 240, 320);
		StringBuffer found = new StringBuffer();
		int[] pixel = new int[1];
		for (int c = 0; c < 5; c++)
		{
			frame.getRGB(pixel, 0, 1, 20 + 34 * c + 25, 132, 1, 1);
			found.append((pixel[0] & 0xFFFFFF) == 0xFFD700 ? '1' : '0');
		}
		return found.toString();
	}

	@Test
	public void showHintOpensScrollsAndClosesWithOk() throws Exception
	{
		VideoPokerScreen table = newTable(false);
		deal("Ah Kh Qh Jh 3h");
		press(RIGHT_SOFT, LEFT_SOFT);
		settle();
		assertEquals(1, intField(table, "popupShowing"));
		assertEquals(1, intField(table, "popState"));
		assertEquals("4 to a Royal", ((String[]) field(table, "titleLines"))[0].substring(0, 12));
		// The footer holds the hand's notation only when the play holds a card, as dealHand sets
		// it.
		assertEquals("Ah Kh Qh Jh 3h", field(table, "footerText"));
		int lines = ((String[]) field(table, "bodyLines")).length;
		assertTrue(lines > 8);
		assertTrue(((String[]) field(table, "bodyLines"))[0].startsWith("Hold Ah Kh Qh Jh."));
		table.render(Image.createImage(240, 320).getGraphics(), 240, 320);
		for (int i = 0; i < lines; i++)
			press(DOWN);
		// Scrolling stops with the last line at the bottom of an 8-line page, at offset lines - 8,
		// however many extra DOWN presses follow.
		assertEquals(lines - 8, intField(table, "scrollOffset"));
		press(UP);
		assertEquals(lines - 9, intField(table, "scrollOffset"));
		press(RIGHT_SOFT);
		settle();
		assertEquals(0, intField(table, "popState"));
		// OK closes the popup and leaves the table in state 2, where cards are held.
		assertEquals(2, table.state);
	}

	@Test
	public void playWarningAsksOnlyWhenTheHoldsDifferFromTheBest() throws Exception
	{
		VideoPokerScreen table = newTable(false);
		GameResources.playWarningEnabled = true;
		// Ten stacked cards: the first five are dealt, and the next five are what the draw takes,
		// in order.
		deal("Jh Js 4h 7h 9h 2c 3d 5s 8d Tc");
		// Drawing with nothing held differs from the best holds 11000, so the warning popup (kind
		// 3) opens; RIGHT_SOFT backs out to state 2.
		press(LEFT_SOFT);
		settle();
		assertEquals(3, intField(table, "popupShowing"));
		assertEquals(1, intField(table, "popState"));
		press(RIGHT_SOFT);
		settle();
		assertEquals(2, table.state);
		setField(table, "holdCursor", 0);
		// Holds cards 0 and 1, which match the best play, so the draw goes through with no popup;
		// the kept jacks leave a paying hand, and the table reaches state 9.
		press(FIRE, RIGHT, FIRE, LEFT_SOFT);
		awaitState(9);
		assertEquals(0, intField(table, "popState"));

		press(LEFT_SOFT);
		deal("Jh Js 4h 7h 9h 2c 3d 5s 8d Tc");
		press(LEFT_SOFT);
		settle();
		// This LEFT_SOFT, with the warning open, draws anyway: all five cards are replaced by the
		// next five of the deck, which pay nothing, and state 10 follows.
		press(LEFT_SOFT);
		awaitState(10);
		assertEquals("2c 3d 5s 8d Tc", PokerHands.notation(table.hand));

		GameResources.playWarningEnabled = false;
		press(LEFT_SOFT);
		deal("Jh Js 4h 7h 9h 2c 3d 5s 8d Tc");
		// With warnings off the same mismatched draw goes straight to state 10.
		press(LEFT_SOFT);
		awaitState(10);
		assertEquals(0, intField(table, "popState"));
	}

	@Test
	public void eachLineOfTheStrategyWinsOverTheLinesBelowIt()
	{
		// Hand, the line of the strategy (0 the best), the cards to hold.
		String[][] plays = {
			{ "9c 9d 9h 9s 2c", "0", "11110" },
			{ "Ah Kh Qh Jh 3h", "1", "11110" },
			{ "Th Jh Qh Kh 9h", "0", "11111" },
			{ "2h 7h 9h Jh Kh", "2", "11111" },
			{ "4h 4s 4c 7d 9s", "2", "11100" },
			{ "5h 6h 7h 8h 9s", "2", "11111" },
			{ "5h 6h 7h 8h Ks", "3", "11110" },
			{ "4h 4s 9c 9d Ks", "4", "11110" },
			{ "Jh Js 4h 7h 9h", "5", "11000" },
			{ "Qh Kh Ah 4h 7s", "6", "11100" },
			{ "2h 5h 8h Th Ks", "7", "11110" },
			{ "5c 5d 6h 7s 8c", "8", "11000" },
			{ "5c 6d 7h 8s Kd", "9", "11110" },
			{ "Jh Qh 3c 6d 9s", "10", "11000" },
			{ "5s 6s 7s Jd 2c", "11", "11100" },
			{ "Ac Qd Jh 4s 7c", "12", "01100" },
			{ "Th Kh 3c 6d 8s", "13", "11000" },
			{ "Kh 3c 6d 8s 9c", "14", "10000" },
			{ "2c 5d 9h 3s 7c", "15", "00000" } };
		for (int i = 0; i < plays.length; i++)
		{
			// Example: "Jh Js 4h 7h 9h" ranks 0 (jacks or better), and no four of its cards make a
			// royal or straight flush draw, so bestPlay returns 5 << 5 | 3 = 163, which holds
			// turns into {0, 1}: "5 11000".
			int play = PokerHands.bestPlay(cards(plays[i][0]));
			StringBuffer held = new StringBuffer("00000");
			int[] holds = PokerHands.holds(play);
			for (int c = 0; c < holds.length; c++)
				held.setCharAt(holds[c], '1');
			// The hand is the failure message. For "Ac Qd Jh 4s 7c", lowestHighCard counts the ace
			// as 14 and takes the jack, then the queen, so the play holds 01100 and not the ace.
			assertEquals(plays[i][0], plays[i][1] + " " + plays[i][2], (play >> 5) + " " + held);
		}
	}
}
