/**
 * Scores a five-card hand against the Jacks or Better paytable and works out the best cards to
 * hold for a dealt hand.
 */
public final class PokerHands
{
	// The paytable rows, lowest first: a hand's rank is its index here, -1 for no win.
	public static final String[] names = { "Jacks or Better", "Two Pair", "Three of a Kind", "Straight", "Flush",
		"Full House", "Four of a Kind", "Straight Flush", "Royal Flush" };
	
	/**
	 * The plays of the full-pay strategy, best first. The first that a hand matches is the advice.
	 * A null title means the made hand's row name.
	 */
	private static final String[] plays = { null, "4 to a Royal Flush", null, "4 to a Straight Flush", "Two Pair",
		"High Pair", "3 to a Royal Flush", "4 to a Flush", "Low Pair", "4 to an Outside Straight",
		"2 Suited High Cards", "3 to a Straight Flush", "2 Unsuited High Cards", "Suited 10 and High Card",
		"One High Card", "Draw Five New Cards" };
	
	private static final String[] reasons = {
		"The hand already pays more than any draw from it could.",
		"One card makes the royal flush, the top prize. That is worth far more than the flush, straight or high pair that the hand may break up, so keep the four and draw one.",
		"The hand already pays, and no draw from it is worth more on average.",
		"One card completes the straight flush, and many of the others still make a paying straight or flush.",
		"Two pair already pays, and one card in four draws can still make a full house.",
		"A pair of jacks or better already pays back the bet, and three new cards can make three of a kind, a full house or four of a kind.",
		"Three cards to a royal flush keep the top prize in reach, and they can still pair up or make a straight or flush. That is worth more than the four to a flush.",
		"Nine cards in the deck complete the flush with the one card drawn.",
		"A low pair pays nothing yet, but three new cards make two pair, three of a kind or better often enough to beat every weaker draw.",
		"Eight cards in the deck complete the straight at either end.",
		"Two suited high cards can pair up to jacks or better and still leave a royal flush or a flush in reach.",
		"Three cards to a straight flush can still make a straight, a flush or the straight flush itself.",
		"Either card can pair up to make jacks or better. With more than two high cards, the two lowest leave the most straights open.",
		"The suited 10 keeps a royal flush, a straight flush and flushes in reach beside the high card, which can pair up.",
		"Pairing the high card makes jacks or better.",
		"No card here is worth keeping: five new cards give the best chance of a paying hand." };
	
	// The partial hands that a set of held cards can make.
	private static final int ROYAL = 0, STRAIGHT_FLUSH = 1, FLUSH = 2, OUTSIDE_STRAIGHT = 3, SUITED_HIGH = 4, SUITED_TEN = 5;
	
	// Ranks as bits: 1 << rank, so the ace is bit 1 and the king bit 13.
	private static final int HIGH_BITS = (1 << 1) | (7 << 11), ROYAL_BITS = (1 << 1) | (15 << 10);

	/**
	 * Returns the paytable row of a five-card hand, or -1 when it does not pay. The ace plays high
	 * or low in a straight.
	 */
	public static int rank(CardList hand)
	{
		// Indexed by rank 1 to 13; slot 0 stays unused.
		int[] counts = new int[14];
		boolean flush = true;
		int pairs = 0, highPairs = 0, threes = 0, fours = 0;
		
		// Only the first five cards are read, and the hand must hold at least five.
		for (int i = 0; i < 5; i++)
		{
			counts[hand.get(i).rank]++;
			if (hand.get(i).suit != hand.get(0).suit)
				flush = false;
		}
		for (int r = 1; r <= 13; r++)
		{
			if (counts[r] == 2)
			{
				pairs++;
				if (r == 1 || r >= 11)
					highPairs++;
			}
			else if (counts[r] == 3)
				threes++;
			else if (counts[r] == 4)
				fours++;
		}
		
		// Mask 31 takes all five cards.
		int bits = rankBits(hand, 31);
		// A straight needs five different ranks spanning exactly 4. A 2 3 4 5 spans bits 1 to 5,
		// and 10 J Q K A spans 10 to 14 once the ace is moved up.
		boolean straight = pairs + threes + fours == 0 && (span(bits) == 4 || span(aceHigh(bits)) == 4);
		
		// The ace stays at bit 1 in bits, which is where ROYAL_BITS has it, so only 10 to ace
		// suited makes row 8.
		if (straight && flush)
			return bits == ROYAL_BITS ? 8 : 7;
		if (fours == 1)
			return 6;
		// Three of a kind with a pair beside it is a full house.
		if (threes == 1)
			return pairs == 1 ? 5 : 2;
		if (flush)
			return 4;
		if (straight)
			return 3;
		if (pairs == 2)
			return 1;
		// A single pair of 2s to 10s pays nothing.
		return highPairs == 1 ? 0 : -1;
	}

	/**
	 * Returns the best play for a dealt hand: its line in plays shifted left five bits, and in the
	 * low five bits the cards to hold (bit i for card i).
	 */
	public static int bestPlay(CardList hand)
	{
		int row = rank(hand);
		int pairCards = sameRank(hand, 2);
		int found;
		
		if (row >= 7)
			return 31;
		if (row == 6)
			return sameRank(hand, 4);
		// Four to a royal flush is checked before the made straight, flush, full house, three of a
		// kind and pairs, so it breaks them up.
		if ((found = find(hand, 4, ROYAL)) != 0)
			return 1 << 5 | found;
		if (row >= 3)
			return 2 << 5 | 31;
		if (row == 2)
			return 2 << 5 | sameRank(hand, 3);
		// Four to a straight flush comes after the made hands but before two pair and the high
		// pair.
		if ((found = find(hand, 4, STRAIGHT_FLUSH)) != 0)
			return 3 << 5 | found;
		if (row == 1)
			return 4 << 5 | pairCards;
		if (row == 0)
			return 5 << 5 | pairCards;
		// From here on the hand pays nothing, since every paying row has already returned.
		if ((found = find(hand, 3, ROYAL)) != 0)
			return 6 << 5 | found;
		if ((found = find(hand, 4, FLUSH)) != 0)
			return 7 << 5 | found;
		// Any pair left here is a single low pair, because two pair and every higher row have
		// already returned.
		if (pairCards != 0)
			return 8 << 5 | pairCards;
		// Four to an outside straight ranks below the low pair.
		if ((found = find(hand, 4, OUTSIDE_STRAIGHT)) != 0)
			return 9 << 5 | found;
		if ((found = find(hand, 2, SUITED_HIGH)) != 0)
			return 10 << 5 | found;
		if ((found = find(hand, 3, STRAIGHT_FLUSH)) != 0)
			return 11 << 5 | found;
		
		// lowestHighCard returns a card mask. The second call adds the next lowest high card, so a
		// change means two or more high cards. Ac Qd Jh 4s 7c holds J and Q: 01100.
		int lowestHigh = lowestHighCard(hand, 0);
		int nextHigh = lowestHighCard(hand, lowestHigh);
		
		if (nextHigh != lowestHigh)
			return 12 << 5 | nextHigh;
		// A suited 10 with a high card is only reached with at most one high card.
		if ((found = find(hand, 2, SUITED_TEN)) != 0)
			return 13 << 5 | found;
		if (lowestHigh != 0)
			return 14 << 5 | lowestHigh;
		// No card is held, so the low five bits are 0.
		return 15 << 5;
	}

	/**
	 * The indices (0 to 4) of the cards that a play holds.
	 */
	public static int[] holds(int play)
	{
		int count = 0;
		// The array is sized to the held cards, so it has no unused slots.
		int[] held = new int[bitCount(play & 31)];
		
		for (int i = 0; i < 5; i++)
		{
			if ((play & (1 << i)) != 0)
				held[count++] = i;
		}
		return held;
	}

	public static String playTitle(CardList hand, int play)
	{
		String title = plays[play >> 5];
		return title == null ? names[rank(hand)] : title;
	}

	/**
	 * Names the cards to hold, then says why.
	 */
	public static String playText(CardList hand, int play)
	{
		StringBuffer text = new StringBuffer();
		
		for (int i = 0; i < 5; i++)
		{
			// The first held card gets "Hold " and each later one a space. With nothing held, only
			// the reason is given.
			if ((play & (1 << i)) != 0)
				text.append(text.length() == 0 ? "Hold " : " ").append(notation(hand.get(i)));
		}
		if (text.length() > 0)
			text.append(". ");
		return text.append(reasons[play >> 5]).toString();
	}

	/**
	 * The five cards in the notation that Card(String) reads, such as "Ah Td 7c 7s 2h".
	 */
	public static String notation(CardList hand)
	{
		StringBuffer text = new StringBuffer(notation(hand.get(0)));
		
		for (int i = 1; i < 5; i++)
			text.append(' ').append(notation(hand.get(i)));
		return text.toString();
	}

	private static String notation(Card card)
	{
		// For a ten, the two characters before the suit become a single T, so every card takes two
		// characters.
		return card.rank == 10 ? "T" + card.toString().substring(2) : card.toString();
	}

	/**
	 * The first set of the given number of cards (as bits) that makes the partial hand, or 0.
	 */
	private static int find(CardList hand, int size, int kind)
	{
		// Masks run from 1 to 31 in increasing value, so among equal sets the lowest mask wins.
		for (int mask = 1; mask < 32; mask++)
		{
			if (bitCount(mask) != size)
				continue;
			
			int bits = rankBits(hand, mask);
			boolean suited = true;
			for (int i = 0; i < 5; i++)
			{
				// Each held card is compared with the suit of the lowest held card.
				if ((mask & (1 << i)) != 0 && hand.get(i).suit != hand.get(lowestBit(mask)).suit)
					suited = false;
			}
			
			// Suited cards from one deck never share a rank, so only the outside straight needs
			// this check.
			boolean distinct = bitCount(bits) == size;
			boolean fits = false;
			switch (kind)
			{
				// Every rank must lie in 10 to king or be the ace.
				case ROYAL: fits = suited && (bits & ~ROYAL_BITS) == 0; break;
				// A span up to 4 allows gaps: 5 7 8 9 spans 4.
				case STRAIGHT_FLUSH: fits = suited && (span(bits) <= 4 || span(aceHigh(bits)) <= 4); break;
				case FLUSH: fits = suited; break;
				// A run of four spans 3, as 5 6 7 8 does. A set holding an ace is left out.
				case OUTSIDE_STRAIGHT: fits = distinct && span(bits) == 3 && (bits & 2) == 0; break;
				case SUITED_HIGH: fits = suited && (bits & ~HIGH_BITS) == 0; break;
				// A ten with a jack, queen or king. An ace does not count here.
				case SUITED_TEN: fits = suited && (bits & (1 << 10)) != 0 && (bits & (7 << 11)) != 0; break;
			}
			if (fits)
				return mask;
		}
		return 0;
	}

	/**
	 * Adds to the held cards (as bits) the lowest high card (jack, queen, king, then ace) that
	 * they lack, if there is one.
	 */
	private static int lowestHighCard(CardList hand, int held)
	{
		int lowest = -1;
		
		for (int i = 0; i < 5; i++)
		{
			// The ace counts as 14, so it is the last high card chosen.
			int rank = hand.get(i).rank == 1 ? 14 : hand.get(i).rank;
			if ((held & (1 << i)) == 0 && rank >= 11 && (lowest < 0 || rank < (hand.get(lowest).rank == 1 ? 14 : hand.get(lowest).rank)))
				lowest = i;
		}
		return lowest < 0 ? held : held | (1 << lowest);
	}

	/**
	 * The cards (as bits) whose rank appears the given number of times in the hand.
	 */
	private static int sameRank(CardList hand, int times)
	{
		int mask = 0;
		
		for (int i = 0; i < 5; i++)
		{
			int count = 0;
			for (int j = 0; j < 5; j++)
			{
				if (hand.get(j).rank == hand.get(i).rank)
					count++;
			}
			if (count == times)
				mask |= 1 << i;
		}
		return mask;
	}

	private static int rankBits(CardList hand, int mask)
	{
		int bits = 0;
		
		for (int i = 0; i < 5; i++)
		{
			if ((mask & (1 << i)) != 0)
				bits |= 1 << hand.get(i).rank;
		}
		return bits;
	}

	/**
	 * Moves the ace from bit 1 up to bit 14.
	 */
	private static int aceHigh(int bits)
	{
		// An A K pair of bits, 2 | 8192, becomes 8192 | 16384.
		return (bits & 2) == 0 ? bits : (bits & ~2) | (1 << 14);
	}

	private static int span(int bits)
	{
		int highest = 0;
		
		// Bits run up to 14 to cover an ace moved high.
		for (int r = 0; r < 15; r++)
		{
			if ((bits & (1 << r)) != 0)
				highest = r;
		}
		return highest - lowestBit(bits);
	}

	private static int lowestBit(int bits)
	{
		int r = 0;
		
		// An empty set stops at 31.
		while (r < 31 && (bits & (1 << r)) == 0)
			r++;
		return r;
	}

	private static int bitCount(int bits)
	{
		int count = 0;
		
		// Each pass clears the lowest set bit.
		for (; bits != 0; bits &= bits - 1)
			count++;
		return count;
	}
}
