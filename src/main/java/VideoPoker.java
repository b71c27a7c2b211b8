import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the screens, moves between them, and deals and pays the cards for the
 * poker table.
 */
public final class VideoPoker extends MIDlet implements Runnable
{
	public VideoPokerScreen screen = null;
	
	private GameScreen menuScreen = null;
	private SplashScreen splashScreen = null;
	private Displayable showing = null;
	private Random random = new Random();
	
	// Coins paid per coin bet, by paytable row: Jacks or Better up to Royal Flush.
	private static final int[] payouts = { 1, 2, 3, 4, 6, 9, 25, 50, 250 };

	/**
	 * The loading screen shows while run() loads the assets. A start after a pause keeps the
	 * current screen.
	 */
	protected final void startApp()
	{
		// screen is set only by run(), so it is still null until the first load has finished.
		if (screen == null)
		{
			Display.getDisplay(this).setCurrent(new LoadingScreen());
			// Loading runs on its own thread so that startApp returns and the loading screen can
			// be painted.
			new Thread(this).start();
		}
	}

	public final void run()
	{
		// The assets load before any screen is built, and each screen loads its saved state or
		// settings before the splash shows.
		GameResources.loadAssets();
		screen = new VideoPokerScreen(this);
		screen.loadState();
		menuScreen = new GameScreen(this);
		menuScreen.loadSettings();
		splashScreen = new SplashScreen(this);
		splashScreen.loadImage();
		show(splashScreen);
	}

	protected final void pauseApp()
	{
	}

	/**
	 * A game that has been started is saved, so that it can be resumed after the next start.
	 */
	protected final void destroyApp(boolean unconditional)
	{
		// roundActive limits the save to a game that has been started.
		if (screen != null && screen.roundActive)
			screen.saveState();
	}

	public final void showMainMenu()
	{
		menuScreen.loadImages();
		show(menuScreen);
	}

	public final void startNewGame()
	{
		screen.newGame();
		resumeGame();
	}

	public final void resumeGame()
	{
		screen.loadImages();
		show(screen);
	}

	/**
	 * The screen change happens later, on the display's event thread. Once it has, each screen that
	 * neither shows nor is about to show drops its images.
	 */
	private void show(Displayable next)
	{
		showing = next;
		Display.getDisplay(this).setCurrent(next);
		// callSerially runs after the pending display events, so getCurrent already reflects the
		// change.
		Display.getDisplay(this).callSerially(new Runnable()
		{
			public void run()
			{
				Displayable shown = Display.getDisplay(VideoPoker.this).getCurrent();
				
				// A screen keeps its images if it is either the one last asked for or the one
				// actually showing, so a quick second show drops nothing still in use.
				if (showing != menuScreen && shown != menuScreen)
					menuScreen.unloadImages();
				if (showing != screen && shown != screen)
					screen.unloadImages();
				if (showing != splashScreen && shown != splashScreen)
					splashScreen.releaseImage();
			}
		});
	}

	public final void exitGame()
	{
		// notifyDestroyed does not call destroyApp, so it is called here to save the round.
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Deals the first five cards of a freshly shuffled deck, which keeps the rest for the draw.
	 */
	public final void dealHand()
	{
		screen.deck = CardList.shuffledDeck(random);
		screen.hand = new CardList();
		// The hand takes deck cards 0 to 4, which leaves 47 for the draw.
		for (int i = 0; i < 5; i++)
			screen.hand.add(screen.deck.take());
		screen.winningRank = PokerHands.rank(screen.hand);
		
		// The advice: stars over the best holds, and the hint that explains them.
		int play = PokerHands.bestPlay(screen.hand);
		screen.setPerfectHolds(PokerHands.holds(play));
		// With nothing held, the hint shows no card notation.
		screen.setHint(PokerHands.playTitle(screen.hand, play), PokerHands.playText(screen.hand, play), (play & 31) == 0 ? "" : PokerHands.notation(screen.hand));
	}

	/**
	 * Replaces each card that is not held with the next card of the deck.
	 */
	public final void drawCards()
	{
		for (int i = 0; i < 5; i++)
		{
			// Replaced cards come from the top of the deck in order, left to right.
			if (!screen.isHeld(i))
				screen.hand.set(i, screen.deck.take());
		}
		screen.winningRank = PokerHands.rank(screen.hand);
	}

	/**
	 * Slot 0 of a fresh deck is the card to beat, and slots 1 to 4 are the cards to pick from.
	 */
	public final void dealDoubleUp()
	{
		screen.deck = CardList.shuffledDeck(random);
	}

	/**
	 * Coins paid for a row at a bet of 1 to 5 coins. A Royal Flush at 5 coins pays 4000.
	 */
	public final int getPayout(int betLevel, int row)
	{
		// A royal flush at 5 coins pays 4000 instead of 250 × 5 = 1250. row must be 0 to 8; -1
		// would throw.
		if (row == 8 && betLevel == 5)
			return 4000;
		return payouts[row] * betLevel;
	}
}
