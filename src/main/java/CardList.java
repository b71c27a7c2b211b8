import java.util.Random;
import java.util.Vector;

/**
 * An ordered list of cards: the hand, or the deck that is dealt from its top (index 0).
 */
public final class CardList
{
	private Vector cards = new Vector();

	/**
	 * A full 52-card deck, ranks 1 (ace) to 13 (king) in suits 0 to 3, in random order: each card
	 * goes in at a random place among those already laid.
	 */
	public static CardList shuffledDeck(Random random)
	{
		CardList deck = new CardList();
		
		for (int suit = 0; suit < 4; suit++)
		{
			// nextInt(size + 1) allows every place from the front to just after the last card. The
			// first card of a deck can only go at place 0.
			for (int rank = 1; rank <= 13; rank++)
				deck.cards.insertElementAt(new Card(rank, suit), random.nextInt(deck.cards.size() + 1));
		}
		return deck;
	}

	public final Card get(int index)
	{
		return (Card) cards.elementAt(index);
	}

	public final void add(Card card)
	{
		cards.addElement(card);
	}

	public final void set(int index, Card card)
	{
		cards.setElementAt(card, index);
	}

	/**
	 * Removes the top card and returns it.
	 */
	public final Card take()
	{
		// An empty list throws here, before anything is removed.
		Card card = get(0);
		cards.removeElementAt(0);
		return card;
	}
}
