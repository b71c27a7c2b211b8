/*
 * Drives a VideoPokerScreen through key presses and checks its public fields, plus fields read or
 * set by name through intField and setField. Each game test builds a table with newTable, stacks
 * cards with deal or stackDecks, presses keys, then waits with awaitState or settle before
 * asserting. It covers bet cycling and the lit pay-table column, hold and draw scoring, double or
 * nothing, the statistics counters, and the PokerHands ranks and getPayout amounts. States and
 * popup codes are compared as raw integers.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The poker table: betting, holding and drawing, double or nothing, game stats, and the rules
 * that score and pay a hand.
 */
public class TableTest extends GameHarness
{
	@Test
	public void betOneCyclesTheBetAndTheColumnAndDealCharges() throws Exception
	{
		VideoPokerScreen table = newTable(false);
		setField(table, "buttonCursor", 0);
		// The bet starts at 1, so four presses on button 0 step it from 2 to 5, and the fifth
		// press wraps it back to 1.
		for (int bet = 2; bet <= 5; bet++)
		{
			press(FIRE);
			assertEquals(bet, table.betLevel);
		}
		press(FIRE);
		assertEquals(1, table.betLevel);
		// Two more presses leave the bet at 3, which the column check and the 3 × $5 charge below
		// depend on.
		press(FIRE, FIRE);
		Image frame = Image.createImage(240, 320);
		table.render(frame.getGraphics(), 240, 320);
		int[] pixels = new int[2];
		// Bet 3 lights the third column: 16 px wide, 98 px into the 156 px table.
		frame.getRGB(pixels, 0, 1, 42 + 98 + 8, 35, 1, 1);
		// Sample the same row 8 px into the column 32 px to the left, an unlit column, so the lit
		// one must differ from it.
		frame.getRGB(pixels, 1, 1, 42 + 66 + 8, 35, 1, 1);
		assertTrue(pixels[0] != pixels[1]);

		deal("Ah Td 7c 7s 2h 3d 8s 9c Kd 4h");
		assertEquals(1000 - 3 * 5, table.credits);
		// Index 3 holds the fourth card of the stacked string, so the first five cards are dealt
		// in order.
		assertEquals("7s", table.hand.get(3).toString());
		press(LEFT_SOFT);
		awaitState(10);
		press(LEFT_SOFT);
		// Bet Max bets five coins and deals.
		table.credits = 40;
		stackDecks(new String[] { "Ah Td 7c 7s 2h 3d 8s 9c Kd 4h" });
		setField(table, "buttonCursor", 2);
		press(FIRE);
		assertEquals(5, table.betLevel);
		awaitState(2);
		// Bet Max takes five coins of $5, so $40 drops to $15.
		assertEquals(15, table.credits);
		press(LEFT_SOFT);
		awaitState(10);
		press(LEFT_SOFT, FIRE);
		settle();
		assertEquals(4, intField(table, "popupShowing"));
		assertEquals(1, intField(table, "popState"));
		assertEquals(0, table.state);
		// Credits stay at $15, so the drawn hand paid nothing.
		assertEquals(15, table.credits);
		press(RIGHT_SOFT);
	}

	@Test
	public void heldCardsStayAndTheDrawnHandIsScoredAndPaid() throws Exception
	{
		VideoPokerScreen table = newTable(false);
		deal("Jh 4c Js 7d 9s Jc 2d 3h");
		setField(table, "holdCursor", 0);
		// Each press toggles the hold, so on, off, on leaves card 0 held.
		press(FIRE, FIRE, FIRE);
		assertTrue(table.isHeld(0));
		// Card 2 is held once; card 1 is toggled twice, so it ends unheld.
		press(RIGHT, RIGHT, FIRE, LEFT, FIRE, FIRE);
		assertTrue(table.isHeld(2));
		assertFalse(table.isHeld(1));
		press(LEFT_SOFT);
		awaitState(9);
		// Held cards keep positions 0 and 2, and the free slots take the next stacked cards, Jc 2d
		// 3h, in order.
		assertEquals("Jh Jc Js 2d 3h", PokerHands.notation(table.hand));
		assertEquals(2, table.winningRank);
		assertEquals(2, intField(table, "highlightRow"));
		// Three of a kind, rank 2, pays 3 per coin: one $5 coin wins $15, so 995 becomes 1010.
		assertEquals(1000 - 5 + 3 * 5, table.credits);
		assertEquals(15, table.lastWin);
		settle();
		assertEquals(table.credits, table.displayedCredits);

		// No win: "lose", and nothing paid.
		press(LEFT_SOFT);
		deal("2c 5d 9h Jc Ks 3h 8d 4s 6c 7h");
		press(LEFT_SOFT);
		awaitState(10);
		assertEquals(-1, table.winningRank);
		// The losing hand only costs its $5 coin, so 1010 becomes 1005.
		assertEquals(1000 - 5 + 15 - 5, table.credits);
	}

	@Test
	public void doubleOrNothingDoublesTiesAndLosesAndNoCollects() throws Exception
	{
		VideoPokerScreen table = newTable(true);
		deal("Qh Qs 4c 7d 9s Ac 2c 3c");
		// Each string stacks one gamble round, and its first card is the dealer card.
		stackDecks(new String[] { "7c 9h 7d 3s Kc", "7h 2c 7s 3s Kc", "Kh 2c 3d 4s 5c" });
		setField(table, "holdCursor", 0);
		press(FIRE, RIGHT, FIRE, LEFT_SOFT);
		// Jacks or Better at 1 coin of $5 wins $5 and offers $10.
		awaitState(5);
		assertEquals(995, table.credits);
		press(LEFT_SOFT);
		assertEquals(6, table.state);
		assertEquals("7c", table.deck.get(0).toString());
		press(FIRE);
		assertEquals(7, table.state);
		assertEquals(10, intField(table, "gambleWager"));
		press(LEFT_SOFT);
		assertEquals(20, intField(table, "gambleWager"));
		press(RIGHT, FIRE);
		// A tie halves the wager, to be doubled by the next Yes.
		assertEquals(7, table.state);
		// 7d ties the dealer's 7c, so the $20 wager is halved to $10.
		assertEquals(10, intField(table, "gambleWager"));
		press(LEFT_SOFT, RIGHT, RIGHT, FIRE);
		assertEquals(8, table.state);
		assertEquals(995, table.credits);

		press(LEFT_SOFT);
		deal("Kh Ks 4c 7d 9s 5h 6h 8c");
		setField(table, "holdCursor", 0);
		press(FIRE, RIGHT, FIRE, LEFT_SOFT);
		awaitState(5);
		press(RIGHT_SOFT);
		assertEquals(9, table.state);
		// Declining collects the $5 win, so the $5 bet is returned.
		assertEquals(995 - 5 + 5, table.credits);
	}

	@Test
	public void gameStatsCountTheGame() throws Exception
	{
		// Before the first deal of a start there is no hint, and Down in the stats scrolls nothing.
		start();
		restart();
		VideoPokerScreen table = newTable(true);
		press(RIGHT_SOFT, LEFT_SOFT, DOWN, RIGHT_SOFT);
		settle();
		deal("Qh Qs 4c 7d 9s Qd 4h 8d");
		stackDecks(new String[] { "7c 9h 7d 3s Kc" });
		setField(table, "holdCursor", 0);
		press(FIRE, RIGHT, FIRE, LEFT_SOFT);
		awaitState(5);
		// Yes, a higher card, then No: $30 collected.
		press(LEFT_SOFT, FIRE, RIGHT_SOFT, LEFT_SOFT);
		deal("2c 5d 9h Jc Ks 3h 8d 4s 6c 7h");
		press(LEFT_SOFT);
		awaitState(10);
		press(RIGHT_SOFT, LEFT_SOFT);
		settle();
		assertEquals(2, intField(table, "popupShowing"));
		assertEquals(2, intField(table, "handsPlayed"));
		assertEquals(1, intField(table, "winningHands"));
		// The first hand draws Qd to the held queens, three of a kind, rank 2, winning $15, and
		// the gamble doubles that to $30.
		assertEquals(2, intField(table, "bestHand"));
		assertEquals(2 * 5, intField(table, "totalBet"));
		assertEquals(30, intField(table, "totalWinnings"));
		assertEquals(1, intField(table, "gambleGo"));
		assertEquals(1, intField(table, "gambleHit"));
		table.render(Image.createImage(240, 320).getGraphics(), 240, 320);
		press(RIGHT_SOFT);
	}

	@Test
	public void everyRowIsRecognisedAndOneCardShortIsNot()
	{
		String[][] rows = {
			{ "Jh Js 4c 7d 9s", "Th Ts 4c 7d 9s" },
			{ "Jh Js 4c 4d 9s", "Jh Js 4c 5d 9s" },
			{ "4h 4s 4c 7d 9s", "4h 4s 5c 7d 9s" },
			{ "Ah 2s 3c 4d 5s", "Ah 2s 3c 4d 6s" },
			{ "Th Js Qc Kd As", "Th Js Qc Kd 8s" },
			{ "2h 7h 9h Jh Kh", "2h 7h 9h Jh Ks" },
			{ "4h 4s 4c 9d 9s", "4h 4s 5c 9d 9s" },
			{ "4h 4s 4c 4d 9s", "4h 4s 4c 5d 9s" },
			{ "Ah 2h 3h 4h 5h", "Ah 2h 3h 4h 6h" },
			{ "Th Jh Qh Kh Ah", "9h Jh Qh Kh Ah" } };
		// Ranks run 0 Jacks or Better through 8 Royal Flush, and -1 means no paying hand.
		int[] expected = { 0, 1, 2, 3, 3, 4, 5, 6, 7, 8 };
		// The short hand of a full house, 4h 4s 5c 9d 9s, is two pair and scores 1.
		int[] short_ = { -1, 0, -1, -1, -1, -1, 1, 2, 4, 4 };
		for (int i = 0; i < rows.length; i++)
		{
			assertEquals(rows[i][0], expected[i], PokerHands.rank(cards(rows[i][0])));
			assertEquals(rows[i][1], short_[i], PokerHands.rank(cards(rows[i][1])));
		}
		// Ace-low straight flushes are not royal, and a wheel never wraps round the king.
		assertEquals(-1, PokerHands.rank(cards("Qh Ks Ac 2d 3s")));
	}

	@Test
	public void payoutCorners() throws Exception
	{
		start();
		assertEquals(1, game.getPayout(1, 0));
		assertEquals(5, game.getPayout(5, 0));
		// A flush, rank 4, pays 6 per coin.
		assertEquals(6 * 4, game.getPayout(4, 4));
		assertEquals(250, game.getPayout(1, 8));
		assertEquals(1000, game.getPayout(4, 8));
		// A royal pays 250 per coin up to four coins, but five coins jump to 4000, not 1250.
		assertEquals(4000, game.getPayout(5, 8));
		assertEquals(250, game.getPayout(5, 7));
	}
}
