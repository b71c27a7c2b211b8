import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VideoPokerScreen extends LoopCanvas {
	
	// Application entry point
	private VideoPoker game = null;
	
	// Betting and credit details
	public int betLevel = 1;
	public int lastWin = 0;
	public int credits = 1000;
	public int displayedWin = 0;
	public int displayedCredits = 1000;
	public int coinValue = 0;
	
	// Global state
	public int state = 0;
	
	// Button cursor offsets (start on) and clips (on/off)
	private static final int buttonClips[][] = {{0,0,55,32},{55,0,58,32},{113,0,56,32}};
	private Image buttonsOnImage, buttonsOffImage;
	private int buttonCursor = 0;
	
	// Paytable images
	private Image paytableImage, topPanelImage, paytableHighlightImage, paytableHighlight2Image;
	
	// Structures used for the cards
	public CardList hand = null;
	public CardList deck = null;
	
	// Text and document scrolling
	private String[] titleLines, bodyLines = new String[0];
	private String footerText = "";
	private int highlightRow = -1;
	public int winningRank = -1;
	private int scrollOffset = 0;
	private int scrollLines = 7;
	
	// Card images
	private Image
		cardBaseImage,
		holdImage,
		cardBaseSelectedImage,
		starImage,
		numsImage,
		suitsImage,
		headsImage,
		smallNumsImage,
		smallSuitsImage,
		patternImage,
		scrollImage;
		
	private boolean heldCards[] = new boolean[5];
	private boolean perfectHolds[] = new boolean[5];
	private int holdCursor = 0;
	
	private int revealCount = 0; private long revealTimer = 0; private int revealDelay = 125;
	
	// Popups
	private Image popupImage;
	private String msg1 = "";
	private String msg2 = "";
	private String msg3 = "";
	private int gambleCount = 0;
	private int gambleCursor = 0;
	private int gambleWager = 0;
	
	private int
		POP_OPENER = 1,
		POP_CLOSER = 2,
		popState = 0,
		menuPop = 1,
		statsPop = 2,
		perfectPop = 3,
		cashPop = 4,
		popupShowing = menuPop,
		popWidth = 0, popHeight = 0,
		popDuration = 0, popFrame = 0;
		
	public boolean roundActive = false;
	private boolean menuShowing = false;
	
	private int menuCursor = 0;
	private int menuDisplay = 0;
	private String[][] menuText = {
			{"Show Hint", "Game Stats", "Main Menu"},
			{"Game Stats", "Main Menu"}
		};
	
	private String perfectText =
			"The cards you have chosen to hold are not the best play for this hand.\n\n" +
			"Are you sure you want to continue and play these cards?";
	
	private boolean perfectGo = false;
	
	private String cashText =
			"Sorry, you don't have enough cash to place that bet.\n\n" +
			"You will need to bet a smaller amount or start a new game.";
	
	// Session tracking
	private long gameStartTime = 0; private long sessionStartTime = 0;
	private int handsPlayed = 0;
	private int winningHands = 0;
	private int bestHand = -1;
	private int totalWinnings = 0;
	private int totalBet = 0;
	private int gambleGo = 0;
	private int gambleHit = 0;
	
	public VideoPokerScreen(VideoPoker instance) {
		roundActive = false;
		game = instance;
	}
	
	public final void loadImages () {
		buttonsOnImage = GameResources.loadImage("/buttons_on.png");
		buttonsOffImage = GameResources.loadImage("/buttons_off.png");
		holdImage = GameResources.loadImage("/hold.png");
		smallNumsImage = GameResources.loadImage("/cards/small/nums.png");
		smallSuitsImage = GameResources.loadImage("/cards/small/suits.png");
		cardBaseImage = GameResources.loadImage("/cards/card_base.png");
		cardBaseSelectedImage = GameResources.loadImage("/cards/card_base_selected.png");
		numsImage = GameResources.loadImage("/cards/nums.png");
		suitsImage = GameResources.loadImage("/cards/suits.png");
		headsImage = GameResources.loadImage("/cards/heads.png");
		patternImage = GameResources.loadImage("/cards/pattern.png");
		starImage = GameResources.loadImage("/star.png");
		paytableImage = GameResources.loadImage("/paytable.png");
		paytableHighlightImage = GameResources.loadImage("/paytable_highlight.png");
		paytableHighlight2Image = GameResources.loadImage("/paytable_highlight2.png");
		topPanelImage = GameResources.loadImage("/toppanel.png");
		popupImage = GameResources.loadImage("/popup.png");
		scrollImage = GameResources.loadImage("/scroll.png");
	}
	
	public final void unloadImages () {
		buttonsOnImage = null;
		buttonsOffImage = null;
		holdImage = null;
		smallNumsImage = null;
		smallSuitsImage = null;
		cardBaseImage = null;
		cardBaseSelectedImage = null;
		numsImage = null;
		suitsImage = null;
		headsImage = null;
		starImage = null;
		paytableImage = null;
		paytableHighlightImage = null;
		paytableHighlight2Image = null;
		topPanelImage = null;
		popupImage = null;
		System.gc();
	}
	
	public final void newGame () {
		gameStartTime = System.currentTimeMillis();
		sessionStartTime = gameStartTime;
		handsPlayed = 0;
		winningHands = 0;
		bestHand = -1;
		totalWinnings = 0;
		totalBet = 0;
		gambleGo = 0;
		gambleHit = 0;
		// Start a fresh round
		resetRound();
		// Reset game stats 
		lastWin = 0;
		credits = GameResources.startingCash;
		coinValue = GameResources.coinValue;
		displayedWin = 0;
		displayedCredits = credits;
		betLevel = 1;
	}
  
	/**
	 * Clears holds, the highlight and gamble values for a new deal. Credits are kept, and the
	 * displayed credits jump straight to the real total without rolling.
	 */
	private void resetRound () {
		roundActive = true;
		// Back to the betting state
		state = 0;
		// Reset hold data
		for (int c = 0; c < 5; c++) {
			heldCards[c] = false;
			perfectHolds[c] = false;
		}
		// Remove pattern highlight
		highlightRow = -1;
		// Reset double or nothing state
		gambleCount = 0;
		gambleWager = 0;
		lastWin = 0;
		displayedWin = 0;
		displayedCredits = credits;
		coinValue = GameResources.coinValue;
	}
	
	public final void render (Graphics graphics, int width, int height) {
		// Draw the table background
		graphics.drawImage(GameResources.backgroundImage, 0, 0, graphics.TOP | graphics.LEFT);
		
		graphics.drawImage(topPanelImage, 17, 2, graphics.TOP | graphics.LEFT);
		
		GameResources.digitFont.drawString(graphics, Integer.toString(displayedCredits), 35, 11);
		GameResources.digitFont.drawString(graphics, Integer.toString(displayedWin), 104, 11);
		GameResources.digitFont.drawString(graphics, Integer.toString(coinValue), 168, 11);
		
		// Draw paytable
		int startX = (width-paytableImage.getWidth())/2;
		graphics.drawImage(paytableImage, startX, 30, graphics.TOP | graphics.LEFT);
		// Bet levels 1 to 3 use 16-pixel columns starting 66 pixels in, for example level 3 at
		// x+98. Levels 4 and 5 have wider columns at fixed offsets. Only the chosen column of the
		// highlight image shows through the clip.
		if (betLevel < 4)
			graphics.setClip(startX + 66 + (16*(betLevel-1)), 30, 16, paytableImage.getHeight());
		else if (betLevel == 4)
			graphics.setClip(startX + 114, 30, 18, paytableImage.getHeight());
		else if (betLevel == 5)
			graphics.setClip(startX + 133, 30, 20, paytableImage.getHeight());
		graphics.drawImage(paytableHighlightImage, startX, 30, graphics.TOP | graphics.LEFT);
		
		// Highlight winning row
		if (highlightRow > -1) {
			// Table rows are 9 pixels high and listed with the highest rank on top. Row index 8
			// sits at y 42 and index 0 at y 114.
			graphics.setClip(0, 42+((8-highlightRow)*9), width, 9);
			graphics.drawImage(paytableHighlightImage, startX, 30, graphics.TOP | graphics.LEFT);
			if (betLevel < 4)
				graphics.setClip(startX + 66 + (16*(betLevel-1)), 42+((8-highlightRow)*9), 16, 9);
			else if (betLevel == 4)
				graphics.setClip(startX + 114, 42+((8-highlightRow)*9), 18, 9);
			else if (betLevel == 5)
				graphics.setClip(startX + 133, 42+((8-highlightRow)*9), 20, 9);
			graphics.drawImage(paytableHighlight2Image, startX, 30, graphics.TOP | graphics.LEFT);
		}
		
		// Reset clip
		graphics.setClip(0, 0, width, height);
		
		// Draw cards
		if (state != 0) {
			for (int s = 0; s < 5; s++) {
				int cardx = 20+(34*s);
				// Decide whether to draw the selected card backing based on the currently selected card for each processing state
				if (state == 0) {
					// Before dealing
					// Draw all card backs
					graphics.drawImage(cardBaseImage, cardx, 135, graphics.TOP | graphics.LEFT);
					graphics.drawImage(patternImage, 3+cardx, 138, graphics.TOP | graphics.LEFT);
				}
				else if (state == 6) {
					// Hit card scene
					if (s == 0) {
						// Draw the card to beat
						drawCard(graphics, deck.get(0), cardx, 135, false);
					}
					else if (s-1 == gambleCursor) {
						graphics.drawImage(cardBaseSelectedImage, -2+cardx, 133, graphics.TOP | graphics.LEFT);
						graphics.drawImage(patternImage, 3+cardx, 138, graphics.TOP | graphics.LEFT);
					}
					else {
						// Ordinary card backing
						graphics.drawImage(cardBaseImage, cardx, 135, graphics.TOP | graphics.LEFT);
						graphics.drawImage(patternImage, 3+cardx, 138, graphics.TOP | graphics.LEFT);
					}
				}
				else if (state == 7 || state == 8) {
					// Double up/down
					// If we are in Double or Nothing mode then we need to draw the card that was previously hidden
					if (s-1 == gambleCursor) {
						// Currently selected card
						drawCard(graphics, deck.get(s), cardx, 135, true);
					}
					else {
						// Draw the revealed card
						drawCard(graphics, deck.get(s), cardx, 135, false);
					}
				}
				else {
					// Player's hand
					Card card = hand.get(s);
					if (state == 1) {
						// Draw all cards up to the reveal amount
						if (s >= revealCount) {
							// Draw the backing instead
							graphics.drawImage(cardBaseImage, cardx, 135, graphics.TOP | graphics.LEFT);
							graphics.drawImage(patternImage, 3+cardx, 138, graphics.TOP | graphics.LEFT);
							continue;
						}
					}
					else if (state == 3) {
						// Some cards may need to be drawn based on the Hold status and the current reveal count and
						// this condition covers both to save on the overall code
						if (s >= revealCount && !heldCards[s]) {
							// Draw the backing instead
							graphics.drawImage(cardBaseImage, cardx, 135, graphics.TOP | graphics.LEFT);
							graphics.drawImage(patternImage, 3+cardx, 138, graphics.TOP | graphics.LEFT);
							continue;
						}
						else {
							drawCard(graphics, card, cardx, 135, false);
							continue;
						}
					}
					// Held cards are marked regardless of the selection point
					else if (state == 2) {
						drawCard(graphics, card, cardx, 135, s==holdCursor);
						if (heldCards[s]) graphics.drawImage(holdImage, 2+cardx, 179-(holdImage.getHeight()/2), graphics.TOP | graphics.LEFT);
						continue;
					}
					// Remaining states show the hand face up
					else if (state != 4 && state != 5 && state != 9 && state != 10) {
						continue;
					}
					drawCard(graphics, card, cardx, 135, false);
				}
			}
		
			// Overlay stars if enabled
			for (int c = 0; c < 5; c++) {
				int x = 20+(34*c);
				if (state == 2 && perfectHolds[c] && GameResources.cardHintsEnabled) {
					graphics.drawImage(starImage, x+21, 131, graphics.TOP | graphics.LEFT);
				}
			}
		}
		
		// State specifics
		if (state == 5 || state == 6 || state == 7 || state == 8) {
			// Double or nothing
			int popx = ((width-popupImage.getWidth())/2);
			graphics.drawImage(popupImage, popx, 25, graphics.TOP | graphics.LEFT);
			GameResources.font.drawString(graphics, msg1, (width-GameResources.font.stringWidth(msg1))/2, 70);
			GameResources.font.drawString(graphics, msg2, (width-GameResources.font.stringWidth(msg2))/2, 85);
			GameResources.font.drawString(graphics, msg3, (width-GameResources.font.stringWidth(msg3))/2, 100);
		}
		else if (state == 0) {
			// Before dealing cards
			// Draw buttons off image
			graphics.drawImage(buttonsOffImage, 20, 145, graphics.TOP | graphics.LEFT);
			// Draw buttons on image using clipping to show the cursor offset
			graphics.setClip(20 + buttonClips[buttonCursor][0],
							 145 + buttonClips[buttonCursor][1],
							 buttonClips[buttonCursor][2],
							 buttonClips[buttonCursor][3]);
			graphics.drawImage(buttonsOnImage, 20, 145, graphics.TOP | graphics.LEFT);
			// Reset clip
			graphics.setClip(0, 0, width, height);
		}
		else if (state == 9) {
			PanelDrawer.drawPanel(graphics, (getWidth()-165)/2, 175, 165, 20, Graphics.TOP | Graphics.LEFT);
			GameResources.thinFont.drawString(graphics, msg1, (width-GameResources.thinFont.stringWidth(msg1))/2, 179);
		}
		
		// Draw popups fullscreen (not in else so we can draw over the card field)
		if (popState > 0) {
			drawPopup(graphics);
		}
		
		// We reserve the right to override popups with a sub menu such as that for the game
		if (menuShowing) {
			GameResources.drawLeftSoftLabel(graphics, this, "Select");
			GameResources.drawRightSoftLabel(graphics, this, "Cancel");
			
			// Draw main menu
			int menuItemHeight = GameResources.font.lineHeight+6;
			int menux = width-140;
			int menuy = height-(((menuText[menuDisplay].length)+1)*(menuItemHeight));
			graphics.setColor(0x002E6C1E);
			graphics.fillRect(menux, menuy, 140, menuItemHeight*menuText[menuDisplay].length);
			graphics.setColor(0x004EB533);
			graphics.fillRect(menux, menuy+(menuCursor*menuItemHeight), 140, menuItemHeight);
			graphics.setColor(0x00FFFFFF);
			graphics.drawRect(menux, menuy, 139, menuItemHeight*menuText[menuDisplay].length);
			for (int c = 0; c < menuText[menuDisplay].length; c++) {
				if (c == menuCursor)
					GameResources.font.drawString(graphics, menuText[menuDisplay][c], menux+5, menuy+4+(c*menuItemHeight));
				else
					GameResources.disabledFont.drawString(graphics, menuText[menuDisplay][c], menux+5, menuy+4+(c*menuItemHeight));
			}
		}
		else if (popState == POP_OPENER) {
			// Display appropriate commands with normal state
			if (popupShowing == perfectPop) {
				GameResources.drawLeftSoftLabel(graphics, this, "Yes");
				GameResources.drawRightSoftLabel(graphics, this, "No");
			}
			else {
				GameResources.drawRightSoftLabel(graphics, this, "OK");
			}
		}
		else if (state == 5 || state == 6 || state == 7 || state == 8) {
			if (state == 5 || state == 7) {
				GameResources.drawLeftSoftLabel(graphics, this, "Yes");
				GameResources.drawRightSoftLabel(graphics, this, "No");
			}
			else if (state == 6) {
				GameResources.drawLeftSoftLabel(graphics, this, "Select");
				GameResources.drawRightSoftLabel(graphics, this, "Options");
			}
			else if (state == 8) {
				GameResources.drawLeftSoftLabel(graphics, this, "Next Round");
				GameResources.drawRightSoftLabel(graphics, this, "Options");
			}
		}
		else if (state == 0) {
			GameResources.drawLeftSoftLabel(graphics, this, "Select");
			GameResources.drawRightSoftLabel(graphics, this, "Options");
		}
		else if (state == 2) {
			GameResources.drawLeftSoftLabel(graphics, this, "Draw");
			GameResources.drawRightSoftLabel(graphics, this, "Options");
		}
		else if (state == 4 || state == 9 || state == 10) {
			GameResources.drawLeftSoftLabel(graphics, this, "Next Round");
			GameResources.drawRightSoftLabel(graphics, this, "Options");
		}
	}
	
	private void drawPopup (Graphics graphics) {
		// Draw backing
		int blocksX = 0;
		while (blocksX < getWidth()) {
			for (int blocksY = 0; blocksY < getHeight(); blocksY += GameResources.meshImage.getHeight()) {
				graphics.drawImage(GameResources.meshImage, blocksX, blocksY, graphics.TOP | graphics.LEFT);
			}
			blocksX += GameResources.meshImage.getWidth();
		}
		
		if (popFrame < popDuration) {
			if (popState == POP_OPENER) {
				// The popup grows in whole steps of popWidth/popDuration, using integer division.
				// For example, 165/5 = 33 per frame, so frames 0 to 4 draw at 0 to 132 wide. The
				// full size is only drawn once popFrame reaches popDuration.
				int width = popFrame*(popWidth/popDuration);
				int height = popFrame*(popHeight/popDuration);
				PanelDrawer.drawPanel(graphics, getWidth()/2, getHeight()/2, width, height, Graphics.HCENTER | Graphics.VCENTER, null);
				// While the popup is still opening or closing, only the frame is drawn and its
				// content is left out.
				return;
			}
			else if (popState == POP_CLOSER) {
				int width = (popDuration-popFrame)*(popWidth/popDuration);
				int height = (popDuration-popFrame)*(popHeight/popDuration);
				PanelDrawer.drawPanel(graphics, getWidth()/2, getHeight()/2, width, height, Graphics.HCENTER | Graphics.VCENTER, null);
				return;
			}
		}
		else {
			PanelDrawer.drawPanel(graphics, getWidth()/2, getHeight()/2, popWidth, popHeight, Graphics.HCENTER | Graphics.VCENTER, null);
		}
		
		// Popup content origin
		int dispx = (getWidth() - popWidth)/2;
		int dispy = ((getHeight() - popHeight)/2)+8;
		
		if (popupShowing == menuPop) {
			// Menu popup uses a scroll to indicate the current line so we draw an image if we have lines to display under
			// The full frame
			if (bodyLines.length > scrollLines) {
				graphics.drawImage(scrollImage, (getWidth() - scrollImage.getWidth())/2, getHeight()-scrollImage.getHeight()-1, graphics.TOP | graphics.LEFT);
			}
			// Draw title text centered horizontally
			for (int c = 0; c < titleLines.length; c++) {
				GameResources.font.drawString(graphics, titleLines[c], (getWidth()-GameResources.font.stringWidth(titleLines[c]))/2, dispy);
				dispy += GameResources.font.lineHeight;
			}
			// Small gap between lines and body text or footer
			dispy += 7;
			// If there is a card pattern to be displayed, each one is horizontal centered on its index
			if (footerText.length() > 0) {
				int cardStartX = (getWidth()-110)/2;
				for (int c = 0; c < 5; c++) {
					// footerText is read as five 3-character slots, each holding a 2-character
					// card code and a separator. It must have at least 14 characters, or substring
					// throws.
					String thisCardText = footerText.substring(c*3,(c*3)+2);
					drawSmallCard(graphics, new Card(thisCardText), cardStartX+(c*22), dispy);
				}
				dispy += 40;
			}
			// Draw body text left aligned and vertically offset to fit with the footer
			for (int c = 0; c < scrollLines; c++) {
				if (scrollOffset+c < bodyLines.length) {
					GameResources.thinFont.drawString(graphics, bodyLines[scrollOffset+c], dispx+15, dispy);
				}
				dispy += GameResources.thinFont.lineHeight;
			}
		}
		else if (popupShowing == statsPop) {
			String[] statsText = {
					"Hands Played: " + handsPlayed,
					"Winning Hands: " + winningHands,
					"",
					"Best Hand",
					bestHand == -1 ? "n/a" : PokerHands.names[bestHand],
					"",
					"Total Bet $" + totalBet,
					"Total Winnings $" + totalWinnings,
					"",
					"Double or Nothing",
					("Success Rate: " + (gambleGo == 0 ? 0 : ((gambleHit*100)/gambleGo)) + "%")
				};
			// Poptitle, statsdata
			int popheight = GameResources.font.lineHeight+8+(statsText.length*GameResources.thinFont.lineHeight);
			dispy = (getHeight()-popheight)/2;
			// Stats popup is full screen for simplicity
			GameResources.font.drawString(graphics, "Game Stats", (getWidth()-GameResources.font.stringWidth("Game Stats"))/2, dispy);
			dispy += (GameResources.font.lineHeight+8);
			for (int c = 0; c < statsText.length; c++) {
				GameResources.thinFont.drawString(graphics, statsText[c], (getWidth()-GameResources.thinFont.stringWidth(statsText[c]))/2, dispy);
				dispy += GameResources.thinFont.lineHeight;
			}
		}
		else if (popupShowing == perfectPop) {
			String[] messageLines = GameResources.thinFont.wrapText(perfectText, popWidth-30);
			// Poptitle, statsdata
			int popheight = GameResources.font.lineHeight+8+(messageLines.length*GameResources.thinFont.lineHeight);
			dispy = (getHeight()-popheight)/2;
			GameResources.font.drawString(graphics, "Perfect Play", (getWidth()-GameResources.font.stringWidth("Perfect Play"))/2, dispy);
			dispy += (GameResources.font.lineHeight+8);
			for (int c = 0; c < messageLines.length; c++) {
				GameResources.thinFont.drawString(graphics, messageLines[c], (getWidth()-GameResources.thinFont.stringWidth(messageLines[c]))/2, dispy);
				dispy += GameResources.thinFont.lineHeight;
			}
		}
		else if (popupShowing == cashPop) {
			String[] messageLines = GameResources.thinFont.wrapText(cashText, popWidth-30);
			// Poptitle, statsdata
			int popheight = GameResources.font.lineHeight+8+(messageLines.length*GameResources.thinFont.lineHeight);
			dispy = (getHeight()-popheight)/2;
			GameResources.font.drawString(graphics, "Insufficient Cash", (getWidth()-GameResources.font.stringWidth("Insufficient Cash"))/2, dispy);
			dispy += (GameResources.font.lineHeight+8);
			for (int c = 0; c < messageLines.length; c++) {
				GameResources.thinFont.drawString(graphics, messageLines[c], (getWidth()-GameResources.thinFont.stringWidth(messageLines[c]))/2, dispy);
				dispy += GameResources.thinFont.lineHeight;
			}
		}
	}
	
	private void drawCard (Graphics graphics, Card card, int x, int y, boolean selected) {
		// If this is the currently selected card (theres always only one, either the
		// holdCursor or the gambleCursor depending on the state) then use a special
		// base image that we can detail later
		if (selected)
			graphics.drawImage(cardBaseSelectedImage, x-2, y-2, graphics.TOP | graphics.LEFT);
		else
			graphics.drawImage(cardBaseImage, x, y, graphics.TOP | graphics.LEFT);
		
		switch (card.suit) {
			case 1: {
				graphics.setClip(x+4, y+4, 9, 11);
				// numsImage is a strip of 9x11 glyphs with one column per rank. Suits 1 and 2 use
				// the top row and suits 0 and 3 use the row 11 pixels down.
				graphics.drawImage(numsImage, (x+4)-(9*(card.rank-1)),
												(y+4),
												graphics.TOP | graphics.LEFT);
				break;
			}
			case 2: {
				graphics.setClip(x+4, y+4, 9, 11);
				graphics.drawImage(numsImage, (x+4)-(9*(card.rank-1)),
												(y+4),
												graphics.TOP | graphics.LEFT);
				break;
			}
			case 3: {
				graphics.setClip(x+4, y+4, 9, 11);
				graphics.drawImage(numsImage, (x+4)-(9*(card.rank-1)),
												(y+4)-11,
												graphics.TOP | graphics.LEFT);
				break;
			}
			case 0: {
				graphics.setClip(x+4, y+4, 9, 11);
				graphics.drawImage(numsImage, (x+4)-(9*(card.rank-1)),
												(y+4)-11,
												graphics.TOP | graphics.LEFT);
				break;
			}
		}
		// Suit
		graphics.setClip(x+5, y+17, 21, 21);
		graphics.drawImage(suitsImage, (x+5)-(21*card.suit),
										  y+17,
										  graphics.TOP | graphics.LEFT);
		
		// Ranks 11 to 13 add a picture from headsImage, with one 13-pixel row per rank. Suits 0
		// and 3 use the left column and the others use the column 11 pixels over.
		if (card.rank >= 11) {
			graphics.setClip(x+17, y+3, 11, 13);
			if (card.suit == 0 || card.suit == 3) {
				graphics.drawImage(headsImage, x+17,
												y+3-((card.rank-11)*13),
												graphics.TOP | graphics.LEFT);
			}
			else {
				graphics.drawImage(headsImage, (x+17)-11,
												y+3-((card.rank-11)*13),
												graphics.TOP | graphics.LEFT);
			}
		}
		
		// Restores the full clip so that later drawing is not cut off by the last symbol clip.
		graphics.setClip(0,0,getWidth(),getHeight());
	}
	
	private void drawSmallCard (Graphics graphics, Card card, int x, int y) {
		// Small card
		// 20x30 card size with 14x14 symbol clips
		
		int suit = card.suit;
		int rank = card.rank-1;
		
		graphics.setColor(0x00FFFFFF);
		graphics.fillRect(x,y,20,30);
		
		// Border lines
		graphics.setColor(0x00000000);
		graphics.drawLine(x, y+30, x+20, y+30);
		graphics.drawLine(x+20, y, x+20, y+30);
		
		graphics.setColor(0x00C0C0C0);
		graphics.drawLine(x, y, x+20, y);
		graphics.drawLine(x, y, x, y+30);
		
		graphics.setClip(x+4, y+13, 14, 14);
		
		// 0, 14, 28, 42
		switch (suit) {
			case 0: {
				graphics.drawImage(smallSuitsImage, x+4, y+13, graphics.TOP | graphics.LEFT);
				graphics.setClip(x+3, y+3, 9, 9);
				graphics.drawImage(smallNumsImage, x+3-(rank*9), y+3, graphics.TOP | graphics.LEFT);
				break;
			}
			case 1: {
				graphics.drawImage(smallSuitsImage, (x+4)-14, y+13, graphics.TOP | graphics.LEFT);
				graphics.setClip(x+3, y+3, 9, 9);
				graphics.drawImage(smallNumsImage, x+3-(rank*9), (y+3)-9, graphics.TOP | graphics.LEFT);
				break;
			}
			case 2: {
				graphics.drawImage(smallSuitsImage, (x+4)-28, y+13, graphics.TOP | graphics.LEFT);
				graphics.setClip(x+3, y+3, 9, 9);
				graphics.drawImage(smallNumsImage, x+3-(rank*9), (y+3)-9, graphics.TOP | graphics.LEFT);
				break;
			}
			case 3: {
				graphics.drawImage(smallSuitsImage, (x+4)-42, y+13, graphics.TOP | graphics.LEFT);
				graphics.setClip(x+3, y+3, 9, 9);
				graphics.drawImage(smallNumsImage, x+3-(rank*9), y+3, graphics.TOP | graphics.LEFT);
				break;
			}
		}
		
		graphics.setClip(0,0,getWidth(),getHeight());
	}
	
	public final void update () {
		// Keep track of time animations go for
		if (popFrame < popDuration) {
			popFrame++;
			if (popFrame == popDuration) {
				if (popState == POP_CLOSER) {
					// Peform the following immediately the popup closes
					if (popupShowing == perfectPop && perfectGo) {
						// Player confirmed their own holds so continue the draw
						advance(true);
					}
					// Set to no popup showing
					popState = 0;
				}
			}
		}
		// Rolling credits
		if (displayedCredits < credits) {
			// Step displayed number towards the actual number
			if (credits-displayedCredits > 200)
				displayedCredits += 100;
			else if (credits-displayedCredits > 20)
				displayedCredits += 10;
			else
				displayedCredits++;
		}
		else if (displayedCredits > credits) {
			if (displayedCredits-credits > 200)
				displayedCredits -= 100;
			else if (displayedCredits-credits > 20)
				displayedCredits -= 10;
			else
				displayedCredits--;
		}
		
		// Rolling winnings
		if (displayedWin < lastWin) {
			// Step displayed number towards the actual number
			if (lastWin-displayedWin > 200)
				displayedWin += 100;
			else if (lastWin-displayedWin > 20)
				displayedWin += 10;
			else
				displayedWin++;
		}
		else if (displayedWin > lastWin) {
			if (displayedWin-lastWin > 200)
				displayedWin -= 100;
			else if (displayedWin-lastWin > 20)
				displayedWin -= 10;
			else
				displayedWin--;
		}
		
		// Card reveals
		if (state == 1) {
			// Cards flip one at a time every revealDelay milliseconds. The winning row lights up
			// only after the fifth card shows, so the result is not seen early.
			if ((revealCount < 5) && (System.currentTimeMillis() > revealTimer)) {
				// Reveal cards
				revealCount++;
				// If last card has been dealt then we can proceed
				if (revealCount == 5) {
					highlightRow = winningRank;
					state = 2;
				}
				else {
					// Otherwise reset timer and continue
					revealTimer = System.currentTimeMillis()+revealDelay;
				}
			}
		}
		else if (state == 3) {
			if ((revealCount < 5) && (System.currentTimeMillis() > revealTimer)) {
				// Reveal cards and skip held cards
				revealCount++;
				// Advances past held cards so that each timer tick flips only one newly drawn
				// card. The break stops the index at 5, so heldCards[4] is never followed by a
				// read of heldCards[5].
				while (heldCards[revealCount-1]) {
					revealCount++;
					if (revealCount >= 5) break;
				}
				// If last card has been dealt then we can check results 
				if (revealCount >= 5) {
					state = 4;
					finishHand();
				}
				else {
					// Otherwise reset timer and continue
					revealTimer = System.currentTimeMillis()+revealDelay;
				}
			}
		}
	}
	
	public final void pause () {
		
	}
	
	public final void keyPressed (int key)
  	{
		// Done here to avoid rewriting it everywhere
		if (menuShowing) {
			if (GameResources.isRightSoftKey(key) || GameResources.isFireKey(key))
				menuShowing = false;
			else if (GameResources.isLeftSoftKey(key))
				selectMenuItem();
			// This runs even after a soft key has been handled, so a key that maps to a game
			// action can both close the menu and move the cursor.
			int actualKey;
			if ((actualKey = getGameAction(key)) == Canvas.UP) {
				if (menuCursor > 0)
					menuCursor--;
				else
					menuCursor = menuText[menuDisplay].length-1;
				return;
			}
			else if (actualKey == Canvas.DOWN) {
				if (menuCursor < menuText[menuDisplay].length-1)
					menuCursor++;
				else
					menuCursor = 0;
			}
			else if (actualKey == Canvas.FIRE) {
				selectMenuItem();
			}
			return;
		}
		else if (popState == POP_OPENER) {
			// Popup showing
			if (GameResources.isRightSoftKey(key)) {
				perfectGo = false;
				popState = POP_CLOSER;
				popFrame = 0;
				popDuration = 5;
				scrollOffset = 0;
			}
			else if (GameResources.isLeftSoftKey(key)) {
				// Confirm to keep our held cards
				if (popupShowing == perfectPop) {
					perfectGo = true;
					popState = POP_CLOSER;
					popFrame = 0;
					popDuration = 5;
				}
			}
			// The popup takes all key presses. Only the perfect-play popup reacts to the left soft
			// key.
			int actualKey;
			if ((actualKey = getGameAction(key)) == Canvas.UP) {
				// Scroll upwards
				if (scrollOffset > 0)
					scrollOffset--;
				else
					return;
			}
			else if (actualKey == Canvas.DOWN) {
				// The scroll stops when the last body line reaches the bottom row. When the body
				// fits within scrollLines, this bound is zero or below and scrolling down does
				// nothing.
				if (scrollOffset < bodyLines.length-scrollLines)
					scrollOffset++;
			}
			return;
		}
		else if (state == 2) {
			if (GameResources.isLeftSoftKey(key)) {
				// Hit the confirm command to skip any other menu options
				advance(false);
				return;
			}
			else if (GameResources.isRightSoftKey(key)) {
				menuCursor = 0;
				menuShowing = true;
				menuDisplay = 0;
				return;
			}
		}
		else if (state == 4 || state == 8 || state == 9 || state == 10) {
			if (GameResources.isLeftSoftKey(key)) {
				// Next round
				resetRound();
				return;
			}
			else if (GameResources.isRightSoftKey(key)) {
				menuCursor = 0;
				menuShowing = true;
				menuDisplay = 1;
				return;
			}
		}
		else if (state == 0) { // Before dealing cards
			if (GameResources.isLeftSoftKey(key)) {
				if (buttonCursor == 0) {
					// Pressing on the bet button cycles the bet level through 1 to 5 and wraps.
					// The max-bet button sets it to 5 and deals straight away.
					betLevel = (betLevel == 5) ? 1 : (betLevel+1);
					GameResources.playEffect("coin");
					return;
				}
				else {
					// Force bet level to max for this button
					if (buttonCursor == 2)
						betLevel = 5;
					advance(false);
					return;
				}
			}
			else if (GameResources.isRightSoftKey(key)) {
				menuCursor = 0;
				menuShowing = true;
				menuDisplay = 1;
				return;
			}
		}
		else if (state == 7 || state == 5) {
			// Double or nothing - Yes/No
			if (GameResources.isLeftSoftKey(key)) {
				// gambleGo is counted once per win, on the first Yes from state 5. A later Yes
				// from state 7 doubles the wager that was already won.
				if (state == 5) gambleGo++;
				game.dealDoubleUp();
				if (state == 7) gambleWager *= 2;
				state = 6;
				msg1 = "Playing for $" + gambleWager;
				msg2 = "Pick a higher card!";
				msg3 = "";
				gambleCursor = 0;
			}
			else if (GameResources.isRightSoftKey(key)) {
				// Collect winnings
				state = 9;
				// If we didn't try to double anything then we want to get regular winnings, if we did try then we need
				// to get the current wager
				if (gambleCount == 0) {
					// Collecting before any gamble pays the plain payout. Once a gamble has been
					// played, only the current wager is paid. Collecting after a gamble counts as
					// a success in the double-or-nothing stats.
					credits += game.getPayout(betLevel, highlightRow)*coinValue;
					lastWin = game.getPayout(betLevel, highlightRow)*coinValue;
				}
				else {
					gambleHit++;
					credits += gambleWager;
					lastWin = gambleWager;
				}
				totalWinnings += lastWin;
			}
		}
		else if (state == 6) {
			if (GameResources.isLeftSoftKey(key)) {
				// deck slot 0 is the card to beat and slots 1 to 4 are the face-down picks, so
				// gambleCursor ranges from 0 to 3.
				int cardVal = deck.get(0).rank;
				int oppVal = deck.get(gambleCursor+1).rank;
				
				gambleCount++;
				
				// Set aces to high
				if (cardVal == 1) cardVal = 14;
				if (oppVal == 1) oppVal = 14;
				
				if (oppVal > cardVal) {
					GameResources.playEffect("win_double");
					state = 7;
					msg1 = "You've won $" + gambleWager;
					msg2 = "Double to $" + (gambleWager*2) + "?";
					msg3 = "";
				}
				else if (oppVal == cardVal) {
					// Tie halves the gambleWager amount (allowing the user to regain their points if they win an
					// immediate second hit)
					state = 7;
					// A tie halves the wager using integer division, so an odd wager such as 15
					// becomes 7.
					gambleWager /= 2;
					msg1 = "Tie wins $" + gambleWager;
					msg2 = "Double to $" + (gambleWager*2) + "?";
					msg3 = "";
				}
				else {
					// Player looses so can start again
					GameResources.playEffect("lose_double");
					state = 8;
					msg1 = "Better Luck";
					msg2 = "Next Time";
					msg3 = "";
					// A loss clears the wager. State 8 only allows moving on to the next round.
					gambleWager = 0;
				}
			}
			else if (GameResources.isRightSoftKey(key)) {
				menuCursor = 0;
				menuShowing = true;
				menuDisplay = 1;
				return;
			}
		}
			
		// Directional keys are handled after the soft keys. Any soft-key branch that should not
		// also move a cursor has to return before this point.
		int actualKey;
		if (state == 0) {
			// LEFT and RIGHT cycle the button
			if ((actualKey = getGameAction(key)) == Canvas.LEFT) {
				buttonCursor = (buttonCursor == 0) ? 2 : buttonCursor-1;
				return;
			}
			else if (actualKey == Canvas.RIGHT) {
				buttonCursor = (buttonCursor == 2) ? 0 : buttonCursor+1;
			}
			else if (actualKey == Canvas.FIRE) {
				if (buttonCursor == 0) {
					betLevel = (betLevel == 5) ? 1 : betLevel+1;
					GameResources.playEffect("coin");
					return;
				}
				else {
					// Force bet level to max for this button
					if (buttonCursor == 2) betLevel = 5;
					advance(false);
				}
			}
		}
		else if (state == 2) {
			// LEFT and RIGHT cycle the hold cursor
			if ((actualKey = getGameAction(key)) == Canvas.LEFT) {
				holdCursor = (holdCursor == 0) ? 4 : holdCursor-1;
				return;
			}
			else if (actualKey == Canvas.RIGHT) {
				holdCursor = (holdCursor == 4) ? 0 : holdCursor+1;
			}
			else if (actualKey == Canvas.FIRE) {
				// Flip held status for cursored card
				if (heldCards[holdCursor])
					GameResources.playSound("woodblock_low.mid", "audio/midi");
				else
					GameResources.playSound("woodblock_high.mid", "audio/midi");
				heldCards[holdCursor] = !heldCards[holdCursor];
			}
		}
		else if (state == 6) {
			// LEFT and RIGHT cycle the card to pick
			if ((actualKey = getGameAction(key)) == Canvas.LEFT) {
				gambleCursor = (gambleCursor == 0) ? 3 : gambleCursor-1;
				return;
			}
			else if (actualKey == Canvas.RIGHT) {
				gambleCursor = (gambleCursor == 3) ? 0 : gambleCursor+1;
			}
			else if (actualKey == Canvas.FIRE) {
				int cardVal = deck.get(0).rank;
				int oppVal = deck.get(gambleCursor+1).rank;
				
				gambleCount++;
				
				// Set aces to high
				if (cardVal == 1) cardVal = 14;
				if (oppVal == 1) oppVal = 14;
				
				if (oppVal > cardVal) {
					GameResources.playEffect("win_double");
					state = 7;
					msg1 = "You've won $" + gambleWager;
					msg2 = "Double to $" + (gambleWager*2) + "?";
					msg3 = "";
				}
				else if (oppVal == cardVal) {
					// Tie halves the gambleWager amount (allowing the user to regain their points if they win an
					// immediate second hit)
					state = 7;
					gambleWager /= 2;
					msg1 = "Tie wins $" + gambleWager;
					msg2 = "Double to $" + (gambleWager*2) + "?";
					msg3 = "";
				}
				else {
					// Player looses so can start again
					state = 8;
					GameResources.playEffect("lose_double");
					msg1 = "Better Luck";
					msg2 = "Next Time";
					msg3 = "";
					gambleWager = 0;
				}
			}
		}
  	}
	
	/**
	 * menuText rows: 0 is the in-hand menu, which includes Show Hint, and 1 is the menu without
	 * hints. Pressing the same cursor index does different things depending on which row is shown.
	 */
	private void selectMenuItem () {
		if (menuDisplay == 0) {
			if (menuCursor == 0) {
				popState = POP_OPENER;
				popupShowing = menuPop;
				popFrame = 0;
				popDuration = 5;
				popWidth = 165;
				popHeight = 190;
			}
			else if (menuCursor == 1) {
				popState = POP_OPENER;
				popupShowing = statsPop;
				popFrame = 0;
				popDuration = 5;
				popWidth = 165;
				popHeight = 190;
			}
			else if (menuCursor == 2) {
				game.showMainMenu();
			}
		}
		else if (menuDisplay == 1) {
			if (menuCursor == 0) {
				popState = POP_OPENER;
				popupShowing = statsPop;
				popFrame = 0;
				popDuration = 5;
				popWidth = 165;
				popHeight = 190;
			}
			else if (menuCursor == 1) {
				game.showMainMenu();
			}
		}
		menuShowing = false;
	}
	
	/**
	 * Steps the round on from the betting state (0) or the hold state (2). confirmed is true only
	 * when the player has confirmed holds that differ from the best play, so the perfect-play check
	 * is skipped.
	 */
	private void advance (boolean confirmed) {
		if (state == 0) {
			
			// The stake is betLevel coins of coinValue each, e.g. bet level 5 at a coin value of
			// 25 costs 125. When credits fall short, the cash popup opens and the state stays 0,
			// so nothing is dealt or charged.
			if (credits < (betLevel*coinValue)) {
				// Cannot afford credits; alert with close box
				popState = POP_OPENER;
				popupShowing = cashPop;
				popFrame = 0;
				popDuration = 5;
				popWidth = 200;
				popHeight = 150;
				return;
			}
			
			credits -= (betLevel*coinValue);
			totalBet += (betLevel*coinValue);
			handsPlayed++;
			game.dealHand();
			revealCount = 0;
			revealTimer = System.currentTimeMillis()+revealDelay;
			
			GameResources.resetSoundPlayer();
			GameResources.playEffect("start");
			state = 1;
		}
		else if (state == 2) {
			if (!confirmed) {
				// Skip the check when the player already confirmed their holds
				if (GameResources.playWarningEnabled) {
					// Perfect play check enabled
					for (int i = 0; i < 5; i++) {
						if (heldCards[i] != perfectHolds[i]) {
							// Held cards differ from the best play
							popState = POP_OPENER;
							popupShowing = perfectPop;
							popFrame = 0;
							popDuration = 5;
							popWidth = 160;
							popHeight = 150;
							return;
						}
					}
				}
			}
			// Draw remaining cards
			game.drawCards();
			revealCount = 0;
			revealTimer = System.currentTimeMillis()+revealDelay;
			// Held cards keep their faces, so the reveal begins at the first card that is not
			// held. If all five are held, the reveal is skipped and the hand is scored at once.
			while (heldCards[revealCount]) {
				revealCount++;
				if (revealCount == 5) break;
			}
			// With nothing left to reveal, scoring happens here, because update() only advances
			// reveals while state is 3.
			if (revealCount >= 5) {
				state = 4;
				finishHand();
			}
			else {
				// Reveal the new cards
				state = 3;
			}
		}
	}
	
	private void finishHand () {
		// Use winningRank to distinguish winning from drawing
		GameResources.debugLog("Finished @ " + System.currentTimeMillis());
		highlightRow = winningRank;
		if (highlightRow < 0) {
			// No win
			GameResources.playEffect("lose");
			state = 10;
		}
		else {
			// Rows 3 and above use the big win sound. bestHand keeps the highest row index
			// reached.
			if (highlightRow >= 3) {
				GameResources.playEffect("win_big");
			}
			else {
				GameResources.playEffect("win_small");
			}
			winningHands++;
			if (bestHand < highlightRow) bestHand = highlightRow;
			// With double-up enabled, the payout is not credited yet. State 5 offers a gamble at
			// twice the base payout. For example, a payout of 3 at a coin value of 5 wins 15 and
			// offers 30.
			if (GameResources.doubleOrNothingEnabled) {
				// Double or nothing
				state = 5;
				gambleWager = 2*(game.getPayout(betLevel, highlightRow)*coinValue);
				msg1 = PokerHands.names[highlightRow];
				msg2 = "Wins $" + game.getPayout(betLevel, highlightRow)*coinValue;
				msg3 = "Double up to $" + gambleWager + "?";
			}
			else {
				msg1 = PokerHands.names[highlightRow] + " wins $" + (game.getPayout(betLevel, highlightRow)*coinValue);
				credits += (game.getPayout(betLevel, highlightRow)*coinValue);
				lastWin = (game.getPayout(betLevel, highlightRow)*coinValue);
				totalWinnings += lastWin;
				state = 9;
			}
		}
	}
	
	public final boolean isHeld (int cardNumber) {
		return heldCards[cardNumber];
	}
	
	public final void setHint (String title, String body, String footer) {
		titleLines = GameResources.font.wrapText(title, 140);
		bodyLines = GameResources.thinFont.wrapText(body, 140);
		footerText = footer;
		scrollOffset = 0;
		// The hint body gets 8 visible rows when a card pattern is shown under the title, and 10
		// when there is no footer.
		scrollLines = 8;
		if (footerText.length() == 0)
			scrollLines = 10;
	}
	
	/**
	 * Only sets flags to true. resetRound clears them, so this must be called after resetRound for
	 * each new hand, or holds from the last hand stay set. Every index in holds must be between 0
	 * and 4.
	 */
	public final void setPerfectHolds (int[] holds) {
		for (int c = 0; c < holds.length; c++)
			perfectHolds[holds[c]] = true;
	}
	
	/**
	 * The field order here has to match loadState exactly. The save time is written so that
	 * loadState can push sessionStartTime forward by the time the game was away. Any failure
	 * leaves the stored state as it was.
	 */
	public final void saveState () {
		try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
			// Save assorted variables
			dos.writeInt(credits);
			dos.writeInt(betLevel);
			dos.writeLong(gameStartTime);
			dos.writeLong(sessionStartTime);
			dos.writeLong(System.currentTimeMillis());
			dos.writeInt(handsPlayed);
			dos.writeInt(winningHands);
			dos.writeInt(bestHand);
			dos.writeInt(totalWinnings);
			dos.writeInt(totalBet);
			dos.writeInt(gambleGo);
			dos.writeInt(gambleHit);
            RecordStorage.write(baos.toByteArray(), "game_state");
		}
		catch (Exception ex) {
            
		}
	}
	
	public final void loadState () {
		try {
			if (RecordStorage.exists("game_state")) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(RecordStorage.read("game_state")));
				credits = dis.readInt();
				betLevel = dis.readInt();
				gameStartTime = dis.readLong();
				sessionStartTime = dis.readLong();
				long saveTime = dis.readLong();
				// Adds the time spent between save and load to sessionStartTime, so that gap does
				// not count toward session time. gameStartTime is kept as it was.
				long paused = System.currentTimeMillis() - saveTime;
				sessionStartTime += paused;
				handsPlayed = dis.readInt();
				winningHands = dis.readInt();
				bestHand = dis.readInt();
				totalWinnings = dis.readInt();
				totalBet = dis.readInt();
				gambleGo = dis.readInt();
				gambleHit = dis.readInt();
				
				// resetRound resets the coin value and the per-round fields. A loaded game always
				// starts again at betting, with no hand in progress.
				resetRound();
				
				displayedCredits = credits;
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Betting and finished states (8, 9 and 10) count as idle. Every other state is partway
	 * through a hand.
	 */
	public final boolean isHandInProgress() {
		if (state == 0 || state == 9 || state == 10 || state == 8)
			return false;
		else
			return true;
	}
}
