/**
 * Models a playing card as an integer rank (1 for ace through 13 for king, indexing RANKS) and a
 * suit (0 clubs to 3 spades), built directly or from two-character notation and printed back as
 * rank label plus suit letter.
 */
public final class Card {
	private static final String[] SUITS = { "Clubs", "Diamonds", "Hearts", "Spades" };
	public static final String[] RANKS = { "N/A", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };

	public int rank = 0;
	public int suit = 0;

	public Card(int rank, int suit) {
		this.rank = rank;
		this.suit = suit;
	}

	public Card(String notation) {
		// Input of any other length keeps the defaults of rank 0 and suit 0, which prints as
		// "N/Ac".
		if (notation.length() == 2) {
			char rankNote = notation.toLowerCase().charAt(0);
			char suitNote = notation.toLowerCase().charAt(1);
			// Any letter other than c, d or s, including 'h', falls through to hearts.
			suit = 2;
			if (suitNote == 'c') { suit = 0; }
			else if (suitNote == 'd') { suit = 1; }
			else if (suitNote == 's') { suit = 3; }
			// An unrecognized rank character leaves rank at 0; for example "Th" yields rank 10,
			// suit 2, printing as "10h".
			if (rankNote == 't') { rank = 10; }
			else if (rankNote == 'j') { rank = 11; }
			else if (rankNote == 'q') { rank = 12; }
			else if (rankNote == 'k') { rank = 13; }
			else if (rankNote == 'a') { rank = 1; }
			else if (Character.isDigit(rankNote)) { rank = Character.digit(rankNote, 10); }
		}
	}

	public final String toString() {
		// A rank outside 0 to 13 throws on this lookup, while an unknown suit just appends
		// nothing.
		String description = RANKS[rank];
		switch(suit) {
			case 0: description += 'c'; break;
			case 1: description += 'd'; break;
			case 2: description += 'h'; break;
			case 3: description += 's'; break;
		}
		return description;
	}

	public final boolean matches(Card compare) {
		return rank == compare.rank && suit == compare.suit;
	}

	public final Card copy() {
		return new Card(this.rank, this.suit);
	}
}
