import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu canvas with its settings and help screens. screenState picks the screen to draw and
 * handle. An overlayPhase above zero lays a dialog over any of them.
 */
public final class GameScreen extends LoopCanvas
{
	private VideoPoker game;

	private Image titleImage; // the top section of the title screen
	private Image scrollerImage; //the scroller for help screen
	
	//screen states - used for transitions
	private int menuState = 0;
	private int settingsState = 1;
	private int helpState = 2;
	private int screenState = menuState; //what screen we're on
	
	//the main menu items - ie titles
	private String[] mainMenuItems = { "New Game", "Resume Game", "Settings", "Help", "About", "Exit" };


	//The settings variables	
	private String[] settingNames = { "Sound", "Card Hints", "Double or Nothing", "Play Warning", "Starting Cash", "Coin Value"};	
	//the layout the settings information must be kept in the same order as the setting names
	private String[][] settingOptions = { { "On (loud)", "Off", "On (quiet)", "On (med)" }, //setting 1 - 4 options
										{"On","Off"}, //setting 2
										{"On","Off"}, //setting 3
										{"On","Off"}, //setting 4											
										{"$250","$500","$1,000","$5,000","$10,000"},
										{"$1","$3","$5","$10","$25","$50","$100","$250"} //coin values
										}; //all the listbox choices 
	
	//the settings descriptions
	private String[] settingDescriptions = { "This options turns the sound effects on (with volume) or off.",
	      								   "If enabled, the best cards to hold will be highlighted using a star.",
	      								   "Enable the option to double your money when you get a winning hand.",
	      								   "Display a warning message if you don't make the recommended play.",
	      								   "This setting defines how much money you start a new game with.",
	      								   "This setting defines how much each coin is worth. Change takes effect in the next round." }; 
	
	//the possible amounts for starting cash
	private int[] startingCashOptions = { 250, 500, 1000, 5000, 10000 };

	//the possible values for each coin
	private int[] coinValueOptions = { 1, 3, 5, 10, 25, 50, 100, 250 };
	
	//the animated panel width - this is needed to choose the wrapping values - todo:make a animated panel class
	private int panelWidth = 170;
	//the animated panel height
	private int panelHeight = 55;
	//start y location (i.e. final) - todo: need to set this after menu data has been calculated
	private int panelY = 125; 
	private int panelX = 19; 

	
	/**
	 * Each entry indexes settingOptions[i]. Entries 4 and 5 also index startingCashOptions and
	 * coinValueOptions, so those must keep the length and order of their labels. saveSettings and
	 * loadSettings store these six values by position, so reordering settings changes the meaning
	 * of stored records.
	 */
	private int[] settingSelections = { 0, 0, 0, 1, 0, 0}; //what option is current for each setting 
	//so settings are sound (on loud), card hints (on), double or nothing (on), play warning (off), $250 and $1 respectively									
		
	//the number of lines to display on each help page
	private int helpLinesPerPage = 12;
	
	//the index of the first line on the current help page.  For paging.
	private int helpScrollOffset = 0;
	
	//the help topics
	private String[] helpTopics = { "Objective", "Betting", "How to Play", "Game Controls", "Poker Hands" };
	
	//the help text paragraphs
	private String[] helpTexts =  {
		//Objective
		"Jacks or Better is a game of draw poker. The player receives five " +
		"cards from the deck; they then choose which of the cards to keep or " +
		"\"hold\". The un-held cards are then discarded and new ones dealt. " +
		"The final 5 card hand is determined a winning hand if the player " +
		"has a pair of Jacks or better.\n\n" +
		"Before the cards are dealt you must select how many coins you will bet " +
		"on the next hand. One to five coins can be bet and the payout increases " +
		"depending the size of the bet.\n\n" +
		"The payout table is displayed above the cards and shows how much will " +
		"be payed out for each winning hand. The actual winnings will be the " +
		"value shown on the payout table multiplied by the value of the coin, " +
		"e.g. if the payout table shows 15 and the coin value is $5 then the " +
		"actual payout will be $75.\n\n" +
		("If you recieve a winning hand you are also given the opportunity to " + 
				"play 'double or nothing', by winning each round you will double " +
				"your winnings for that hand. However, if you lose you will lose " +
				"all your winnings for that hand!"),
		
		//Betting
		"First select the number of coins to bet by selecting the 'Bet One' " +
			"button to increment the bet by one coin, the current bet is shown " +
			"as the highlighted column on the paytable.\n\n" +
			"Next, select the 'Deal/Draw' button to deal the first five cards. " +
			"Alternatively, select the 'Bet Max' button to automatically put down " +
			"the maximum bet (5 coins) and deal the hand.",
		
		//How to Play
		"Once the cards have been dealt you are given the chance to hold any " +
			"number of cards by pressing left/right to select the cards, and fire " +
			"to hold or un-hold the card.\n\n" +
			"When you have chosen your cards, press 'Deal' to replace the un-held " +
			"cards and get your final hand.\n\n" +
			"Each time you receive a winning hand you have the option to play Double " +
			"or Nothing to double or lose your earnings for that game.\n" +
			"Here you are dealt one card face up and must pick a higher one one out " +
			"of the remaining four that are face down. If the card you pick is higher " +
			"then you have double that game's winnings and can play Double or Nothing " +
			"again using your new winnings (until you lose).\n" +
			"If the card you pick is lower then you lose all your current winnings. " +
			"If the same then it's a tie and you can play Double or Nothing again " +
			"(until you lose).",
			
		//Game Controls
		"You control the game with the standard phone direction joystick.\n" +
			"Use the direction left & right or 4 & 8 keys to scroll focus through " +
			"the Bet One, Deal Draw and Bet Max game buttons. Use the left soft " +
			"key or direction fire to select the focused game button.\n\n" +
			
			"Next use the direction left & right or 4 & 8 keys to scroll focus " +
			"through the dealt cards. Use the left soft key or direction " +
			"fire to hold or un-hold the focused card.\n\n" +
			
			"When you're ready use the left soft key to get your final hand. " +
			"If you have a winning hand then you have the option play Double or " +
			"Nothing, use the left or right soft keys to select Yes or No to this " +
			"respectively.\n\n" +
			
			"Use the right soft key at any point to open the Options submenu. " +
			"Use the direction up & down or 2 & keys to scroll focus through the " +
			"options which can include Show Hint, Game Stats or a return to the " +
			"Main Menu. Use the left soft key or direction fire to choose the " +
			"focused option or right soft key to Cancel the submenu and return " +
			"to the game.",
		
		//Poker Hands
		"The following list is from best to worst in terms of payout, so any " +
		"hand on the list is better than any hand below it.\n\n" +
		"1. Royal Flush\n" +
		"An Ace-High straight of one suit.\n\n" +
		"2. Straight Flush\n" +
		"A straight of entirely one suit\n\n" +
		"3. Four-of-a-Kind\n" +
		"Four cards of the same rank.\n\n" +
		"4. Full House\n" +
		"Three-of-a-kind and a pair\n\n" +
		"5. Flush\n" +
		"Five cards of the same suit.\n\n" +
		"6. Straight\n" +
		"Five cards of sequential rank. An Ace can be considered high is the " +
		"straight is 10,J,Q,K,A or low if the hand is A,2,3,4,5. \n\n" +
		"7. Three-of-a-Kind\n" +
		"Three cards of the same rank.\n\n" +
		"8. Two Pair\n" +
		"\nTwo cards of the same rank and another two cards of the same rank.\n\n" +
		"9. Jacks or Better\n" +
		"A pair or Jacks, Queens, Kings or Aces.\n\n" +
	"" };
	
	//the wrapped help lines for the current topic.  Wrapped to the maximize width for the help screen.
	private String[] wrappedHelpLines = null;
		
	//Menu states
	public int menuFocus = 0;
	public int settingFocus = 0;
	public int helpFocus = 0;
	
	//these constants define the possible overlay phases
	private int overlayOpening = 1;
	/**
	 * overlayOpening also marks a dialog that has finished opening and stays shown. Only a
	 * finished closing animation returns the phase to 0.
	 */
	private int overlayClosing = 2;

	//this records the current overlay phase - 0 = none
	private int overlayPhase = 0;
	
	//different overlay dialogs can be shown for different reasons
	private int dialogAbout = 0;
	private int dialogNewGame = 1;
	private int dialogHelp = 2;
	private int dialogExit = 3;
	
	private int dialogKind = dialogAbout;
			
	//The dialog width and height.  Used to animate the dialog and center it
	private int dialogWidth = 0;
	private int dialogHeight = 0;
		
	// Animation.
	private int animationLength = 0;
	/**
	 * The step advances by one per update, i.e. per loop frame. Five steps at LoopCanvas's 40 ms
	 * minimum frame time take at least 200 ms.
	 */
	private int animationStep = 0;

	public GameScreen(VideoPoker game)
	{
		this.game = game;
	}

	public final void loadImages()
	{
		titleImage = GameResources.loadImage("/title.png");
		scrollerImage = GameResources.loadImage("/scroller.png");
	}
	
	public final void unloadImages()
	{
		titleImage = null;
		scrollerImage = null;
		
		//suggest that we trigger the garbage collector
		System.gc();
	}
	
	public final void update()
	{
		// Only the dialog animation changes per frame. When an opening animation ends, the phase
		// is left at overlayOpening so the dialog stays up.
		if (animationStep < animationLength)
		{
			animationStep++;
			
			//once the animation has finished change mode
			if (animationStep == animationLength)
			{ 
				//check for closing
				if ( overlayPhase == overlayClosing )
					overlayPhase = 0;
			}
		}
		
	}

	public final void render(Graphics g, int screenWidth, int screenHeight)
	{
		// Background.		
		g.drawImage(GameResources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		//draw the title if we're actually on a menu!
		if ( screenState != settingsState )
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// The title is skipped on the settings screen because its list starts at y 28, where the
		// menu and help lists start at 65.
		if ( screenState == menuState )
		{
			//draw the menu options
			int x = 0;
			int menuItemY = 65;

			for (int i = 0; i < mainMenuItems.length; i++)
			{
				x = (screenWidth - GameResources.font.stringWidth(mainMenuItems[i])) / 2;
				
				if (i == menuFocus)
				{
					// The focused item is drawn twice, one pixel apart, to stand out. Other items
					// use disabledFont.
					GameResources.font.drawString(g, mainMenuItems[i], x + 1, menuItemY + 1);
					GameResources.font.drawString(g, mainMenuItems[i], x, menuItemY);

				}
				else
				{
					GameResources.disabledFont.drawString(g, mainMenuItems[i], x, menuItemY);
				}
								
				// Go to the next line.
				menuItemY += GameResources.font.lineHeight + 3;
			}
			
			//and draw the left and right softkey options
			if ( overlayPhase == 0 )
			{
				// Soft labels show only with no dialog up. Each dialog draws its own.
				GameResources.drawLeftSoftLabel(g, this, "Select");
				GameResources.drawRightSoftLabel(g, this, "Exit");		
			}				
			
		}
		else if ( screenState == helpState )
		{
			//draw the menu options
			int x = 0;
			int menuItemY = 65;

			for (int i = 0; i < helpTopics.length; i++)
			{
				x = (screenWidth - GameResources.font.stringWidth(helpTopics[i])) / 2;
				
				if (i == helpFocus)
				{
					GameResources.font.drawString(g, helpTopics[i], x + 1, menuItemY + 1);
					GameResources.font.drawString(g, helpTopics[i], x, menuItemY);

				}
				else
				{
					GameResources.disabledFont.drawString(g, helpTopics[i], x, menuItemY);
				}
				
				// Go to the next line.
				menuItemY += GameResources.font.lineHeight + 3;
			}
			
			//and draw the left and right softkey options
			if ( overlayPhase == 0 )
			{
				GameResources.drawLeftSoftLabel(g, this, "Select");
				GameResources.drawRightSoftLabel(g, this, "Back");		
			}				
			
		}		
		else if ( screenState == settingsState )
		{
			int settingY = 28;
			int x = 0; 
			
			//draw the setting menu
			for (int i = 0; i < settingNames.length; i++)
			{		
				// Every selection must be a valid index into its option list. cycleSetting wraps
				// to keep it so, and loaded values are used as read.
				String menuItem = settingNames[i] + ": " + settingOptions[i][settingSelections[i]];
				x = (screenWidth - GameResources.font.stringWidth(menuItem)) / 2;
				
				if ( i == settingFocus )
				{
					GameResources.font.drawString(g, menuItem, x + 1, settingY + 1);
					GameResources.font.drawString(g, menuItem, x, settingY);
				}
				else
				{
					GameResources.disabledFont.drawString(g, menuItem, x, settingY);
				}
				
				// Go to the next line.
				settingY += GameResources.font.lineHeight;
			}
			
			//draw the description for the focussed setting
			PanelDrawer.drawPanel(g, panelX, panelY, panelWidth, panelHeight, Graphics.TOP | Graphics.LEFT);						
			
			// The text is wrapped to 150 px, 10 px inside each side of the panel, and rewrapped on
			// every frame.
			String[] thisText = GameResources.thinFont.wrapText(settingDescriptions[settingFocus], panelWidth - 20);
			int txtHeight = GameResources.thinFont.lineHeight * thisText.length;
			// Centres the text in the panel. Text taller than 55 px gives a negative offset and
			// starts above the panel top.
			int txtOffset = (panelHeight-txtHeight) / 2;
						
			for ( int i=0; i < thisText.length; i++ )
			{
				//Draw the line centered
				GameResources.thinFont.drawString(g, thisText[i], panelX + (panelWidth-GameResources.thinFont.stringWidth(thisText[i])) / 2,  
						panelY + txtOffset + (i * GameResources.thinFont.lineHeight));
			}
			
			//draw left and right soft keys for this screen
			if ( overlayPhase == 0 )
			{
				GameResources.drawLeftSoftLabel(g, this, "Change");
				GameResources.drawRightSoftLabel(g, this, "Back");		
			}
		}
		
		if ( overlayPhase > 0 )
		{
			// The mesh is tiled over the whole current screen to cover the screen behind the
			// dialog.
			for (int i = 0; i < getWidth(); i += GameResources.meshImage.getWidth())
			{
				for (int j = 0; j < getHeight(); j+= GameResources.meshImage.getHeight())
				{
					g.drawImage(GameResources.meshImage, i, j, Graphics.TOP | Graphics.LEFT);		            
				}
			}
			
			//draw the transient panel while the animation is running
			if ( animationStep < animationLength )
			{
				if ( overlayPhase == overlayOpening )
				{
					//draw a transient panel in the centre of the screen
					int thisDW = animationStep * (dialogWidth / animationLength);
					// Integer division happens first. Every size used here divides evenly by 5,
					// e.g. 165/5 = 33, so step 3 gives 99. With another length, the last transient
					// frame would fall short by the remainder.
					int thisDH = animationStep * (dialogHeight / animationLength);	
				
					PanelDrawer.drawPanel(g, getWidth()/2, getHeight()/2, thisDW, thisDH, Graphics.HCENTER | Graphics.VCENTER, null);									

					// Returns early, so no text or soft labels are drawn while the panel animates.
					return;
				}
				else if ( overlayPhase == overlayClosing )
				{
					//draw a transient panel in the centre of the screen
					int thisDW = (animationLength - animationStep) * (dialogWidth / animationLength);
					// Shrinks from full size at step 0 down to one fifth at step 4.
					int thisDH = (animationLength - animationStep) * (dialogHeight / animationLength);	
				
					PanelDrawer.drawPanel(g, getWidth()/2, getHeight()/2, thisDW, thisDH, Graphics.HCENTER | Graphics.VCENTER, null);									

					return;				
				}
			}
			else
			{
			
				//draw a fully opened dialog in the centre of the screen
				int thisDWStart = (getWidth() - dialogWidth) / 2;
				int thisDHStart = (getHeight() - dialogHeight) / 2;	
				// The panel is placed centred, and the text below is centred on the whole screen.
				// The two coincide only because the panel is centred.
				PanelDrawer.drawPanel(g, thisDWStart, thisDHStart, dialogWidth, dialogHeight, Graphics.TOP | Graphics.LEFT, null);

				String[] thisText = null;
				
				if ( dialogKind == dialogAbout )
				{
					//wrap the description and draw it in the panel or dialog
					thisText = GameResources.thinFont.wrapText("Win@VideoPoker\n\nNorthwind Games Co.\nVersion 1.0.0\n\nFor more information visit www.game-site.example or contact us on support@studio.example", dialogWidth - 16);
					
					//and draw the right soft key options
					GameResources.drawRightSoftLabel(g, this, "OK");
				}
				else if ( dialogKind == dialogNewGame )
				{
					//wrap the description and draw it in the panel or dialog
					thisText = GameResources.thinFont.wrapText("Start New Game?\n\nWarning: This will reset any winnings you have obtained in your current game.", dialogWidth - 16);
					
					//and draw the left and right softkey options
					GameResources.drawRightSoftLabel(g, this, "No");
					GameResources.drawLeftSoftLabel(g, this, "Yes");
				}
				else if ( dialogKind == dialogHelp )
				{
					//draw the right softkey options
					GameResources.drawRightSoftLabel(g, this, "Back");
				}
				else if ( dialogKind == dialogExit )
				{
					//wrap the description and draw it in the panel or dialog
					thisText = GameResources.thinFont.wrapText("Are you sure you want to exit?\n\nNote. The money you have bet in your current round will be lost.", dialogWidth - 16);

					//and draw the left and right softkey options
					GameResources.drawRightSoftLabel(g, this, "No");
					GameResources.drawLeftSoftLabel(g, this, "Yes");
				}
				
				// Only these kinds set thisText. The help dialog leaves it null and draws
				// wrappedHelpLines instead.
				if ( dialogKind == dialogAbout || dialogKind == dialogNewGame || dialogKind == dialogExit ) 
				{
					//get the vertical offset to center the text
					int txtOffset = (getHeight() - (thisText.length * GameResources.thinFont.lineHeight)) / 2;
								
					for ( int i=0; i < thisText.length; i++ )
					{
						//Draw the line centered
						GameResources.thinFont.drawString(g, thisText[i], (getWidth() - GameResources.thinFont.stringWidth(thisText[i]))/2, txtOffset);
						//move to next line down
						txtOffset += GameResources.thinFont.lineHeight;
					}
				}
				else if ( dialogKind == dialogHelp )
				{
					int thisY = thisDHStart + 7;
					int thisX = thisDWStart + 10;

					//draw the current help topic at the top of the panel
					GameResources.font.drawStringRight(g, helpTopics[helpFocus], getWidth(), thisY);
										
					thisY += GameResources.font.lineHeight + 7;
										
					// Draws at most helpLinesPerPage lines starting at helpScrollOffset, and stops
					// early at the end of the text.
					for ( int i = 0; i < helpLinesPerPage; i++ )
					{
						if ( i + helpScrollOffset <  wrappedHelpLines.length )
						{
							//draw the line at offset x and the next line down the screen
							GameResources.thinFont.drawString(g, wrappedHelpLines[i+helpScrollOffset], thisX, thisY);
							thisY += GameResources.thinFont.lineHeight;
						}
						else
						{
							break;
						}
					}
					
					if ( wrappedHelpLines.length > helpLinesPerPage )
					{
						//the area we have to draw our scroller in
						int scrollerHeight = GameResources.thinFont.lineHeight * helpLinesPerPage;
						
						//draw the scroller box
						g.setColor(0xffffff);
				  		// The track starts just below the topic line and sits 12 px in from the
				  		// dialog's right edge. The thumb below is drawn 2 px further left and 2 px
				  		// lower.
				  		g.fillRect(thisDWStart + dialogWidth - 12, thisDHStart + 14 + GameResources.font.lineHeight, 3, scrollerHeight);

						g.setColor(0);
						g.drawRect(thisDWStart + dialogWidth - 12, thisDHStart + 14 + GameResources.font.lineHeight, 2, scrollerHeight);
						
						//draw the scroller
						int scrollRange = scrollerHeight - 3 - scrollerImage.getHeight();
						// Scaling by 10000 before dividing keeps precision. With scrollRange 100,
						// 30 lines and offset 9: 100*10000/18 = 55555, times 9 gives 499995,
						// /10000 = 49 px, where plain division gives 45. The divisor is never zero
						// because this block needs more lines than a page.
						int scrollPos = scrollRange * 10000 / (wrappedHelpLines.length - helpLinesPerPage) * helpScrollOffset / 10000;
						
						//if willfit on last screen at the bottom then correct the counter
						if ( wrappedHelpLines.length - helpScrollOffset <= helpLinesPerPage )
							scrollPos = scrollRange;
					  	
					  	g.drawImage(scrollerImage, thisDWStart + dialogWidth - 14, thisDHStart + 16 + GameResources.font.lineHeight + scrollPos, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	public final void keyPressed(int keyCode)
	{
		// While a dialog is opening or open, keys go only to it. During the closing animation,
		// keys fall through to the screen handlers below.
		if ( overlayPhase == overlayOpening )
		{
			if ( GameResources.isRightSoftKey(keyCode) )
			{
				//set us in place for the closing transition
				overlayPhase = overlayClosing;
				// The right soft key closes every dialog kind, including About.
				animationStep = 0;
				animationLength = 5; 
			}
			else if ( GameResources.isLeftSoftKey(keyCode) )
			{
				if ( dialogKind == dialogNewGame )
				{
					// The dialog is dropped at once, with no closing animation, before the new
					// game starts.
					overlayPhase=0;
					game.startNewGame();
				}
				else if ( dialogKind == dialogExit )
				{
					game.exitGame();
				}
			}
			
			if ( dialogKind == dialogHelp )
			{
				//scroll the help text
				int gameAction = getGameAction(keyCode);
				
	    		// Scrolling stops once the last page is full: 30 lines allow offsets 0 to 18.
	    		if (gameAction == UP && helpScrollOffset > 0)
				{
	    			helpScrollOffset--;
	    			return;
				}
				else if (gameAction == DOWN && helpScrollOffset + helpLinesPerPage < wrappedHelpLines.length)
				{
	    			helpScrollOffset++;
	    			return;
				}
			}
		}
		else if ( screenState == menuState )
		{		
			if ( GameResources.isLeftSoftKey(keyCode) )
			{
				activateFocused();
			}
			else if ( GameResources.isRightSoftKey(keyCode) )
			{
				// Confirmation is asked only while a game is in play. Otherwise the app exits at
				// once.
				if ( game.screen.isHandInProgress() )
				{
					//bring up overlay
					overlayPhase = overlayOpening;
					dialogKind = dialogExit;
					
					//set us in place for the next transition
					animationStep = 0;
					animationLength = 5; //hard coded! should really be stored as a variable
					dialogWidth = 200;  //hard coded!
					dialogHeight = 140;	//hard coded!
				}
				else
					game.exitGame();
			}
			
			int gameAction = getGameAction(keyCode);
			
			// From settings (2), UP jumps to New Game when no round is active. Going up from 0
			// wraps to 5, so Resume is reached only with an active round.
			if (gameAction == UP)
			{
				//skip the resume game item when there is no round to resume
				if ( menuFocus == 2 && game.screen.roundActive == false )
				{
					menuFocus = 0; //make it the new game item
				}
				else
				{
					menuFocus--;
					if (menuFocus < 0)
						menuFocus = mainMenuItems.length - 1;
				}				
				return;
			}
			else if (gameAction == DOWN)
			{
				//skip the resume game item when there is no round to resume
				if ( menuFocus == 0 && game.screen.roundActive == false )
					menuFocus = 2; //make it the settings item
				else {
					menuFocus++;
					if (menuFocus >= mainMenuItems.length)
						menuFocus = 0;
				}
				return;
			}			
			else if (gameAction == FIRE)
			{
				activateFocused();
				return;
			}

		}
		else if ( screenState == helpState )
		{
			if ( GameResources.isLeftSoftKey(keyCode) )
			{
				activateFocused();
			}
			else if ( GameResources.isRightSoftKey(keyCode) )
			{
				screenState = menuState;
			}
			
			int gameAction = getGameAction(keyCode);
			
			if (gameAction == UP)
			{
				helpFocus--;
				if (helpFocus < 0)
					helpFocus = helpTopics.length - 1;
				return;
			}
			else if (gameAction == DOWN)
			{
				helpFocus++;
				if (helpFocus >= helpTopics.length)
					helpFocus = 0;
				return;
			}			
			else if (gameAction == FIRE)
			{
				activateFocused();
				return;
			}

		}
		else if ( screenState == settingsState )
		{		
			if ( GameResources.isLeftSoftKey(keyCode) )
			{
				cycleSetting(settingFocus);
				return;
			}
			else if ( GameResources.isRightSoftKey(keyCode) || GameResources.isFireKey(keyCode) )
			{	
				screenState = menuState;
				// Choices take effect and are stored only when leaving this screen. Cycling an
				// option changes settingSelections alone.
				applySettings();
				saveSettings();
				
				return;
			}
			
			int gameAction = getGameAction(keyCode);
			
			if (gameAction == UP)
			{
				settingFocus--;
				if (settingFocus < 0)
					settingFocus = settingNames.length - 1;
				return;
			}
			else if (gameAction == DOWN)
			{
				settingFocus++;
				if (settingFocus >= settingNames.length)
					settingFocus = 0;
				return;
			}			
			else if (gameAction == FIRE)
			{
				cycleSetting(settingFocus);
				return;
			}
		}
	}
	
	
	private void activateFocused()
	{

		if ( screenState == menuState )
		{
			switch (menuFocus)
			{
				case 0: //new game
				{
					if (game.screen.roundActive)
					{
						//bring up overlay
						overlayPhase = overlayOpening;
						// Each dialog kind sets its own size: New Game 165x120, About 165x160,
						// Exit 200x140, Help 190x185. The size also sets the text wrap width and
						// the centring.
						dialogKind = dialogNewGame;
						
						//set us in place for the next transition
						animationStep = 0;
						animationLength = 5; //hard coded! should really be stored as a variable
						dialogWidth = 165;  //hard coded!
						dialogHeight = 120;	//hard coded!					
					}
					else
						game.startNewGame();
				} break;
				
				case 1: //resume game
				{
					if ( game.screen.roundActive )
						game.resumeGame();					
				} break;
	
				case 2: //settings
				{
					//reset the settings item focused
					settingFocus = 0;
					screenState = settingsState;					
				} break;
				
				case 3: //help submenu
				{
					//reset the help item focused
					helpFocus = 0;
					screenState = helpState;					
				} break;

				case 4: //about
				{
					//bring up overlay
					overlayPhase = overlayOpening;
					dialogKind = dialogAbout;
					
					//set us in place for the next transition
					animationStep = 0;
					animationLength = 5; //hard coded! should really be stored as a variable
					dialogWidth = 165;  //hard coded!
					dialogHeight = 160;	//hard coded!					

				} break;
				
				case 5: //exit
				{
					if ( game.screen.isHandInProgress() )
					{
						//bring up overlay
						overlayPhase = overlayOpening;
						dialogKind = dialogExit;
						
						//set us in place for the next transition
						animationStep = 0;
						animationLength = 5; //hard coded! should really be stored as a variable
						dialogWidth = 200;  //hard coded!
						dialogHeight = 140;	//hard coded!
					}
					else
						game.exitGame(); 

				} break;
			}
		}
		else if ( screenState == helpState )
		{
			//bring up overlay
			dialogWidth = 190;
			// Set before wrapping, because the wrap width of 160 px comes from this size.
			dialogHeight = 185;
			
			// Wrapped once when the dialog opens, not on every frame.
			wrappedHelpLines = GameResources.thinFont.wrapText(helpTexts[helpFocus], dialogWidth - 30);  //subtract off for scrollbar and margins
			helpScrollOffset = 0; //new help topic means we're back at the top
			
			overlayPhase = overlayOpening;
			dialogKind = dialogHelp;
			
			//set us in place for the next transition
			animationStep = 0;
			animationLength = 5; // should really be stored as a variable
					
	
		}
	
	}
	
	/**
	 * Wraps to the first option after the last, e.g. coin value index 7 goes back to 0.
	 */
	private void cycleSetting(int settingIndex)
	{
		//is the current setting item the last in the array?
		if ( settingSelections[settingIndex] == settingOptions[settingIndex].length-1 )
			settingSelections[settingIndex] = 0; //reset back to first option
		else
			settingSelections[settingIndex]++;
	}
	
	//Applys the settings to the game variables such as soundenabled
	//used to abstract the setting details from the GUI
	private void applySettings()
	{
		//apply the settings
		if ( settingSelections[0] == 1 )
			GameResources.soundEnabled = false;
		else
			GameResources.soundEnabled = true;
			
		//card hints
		if ( settingSelections[1] == 0 )
			GameResources.cardHintsEnabled = true;
		else
			GameResources.cardHintsEnabled = false;
		
		//double or nothing
		if ( settingSelections[2] == 0 )
			GameResources.doubleOrNothingEnabled = true;
		else
			GameResources.doubleOrNothingEnabled = false;

		//play warning
		if ( settingSelections[3] == 0 )
			GameResources.playWarningEnabled = true;
		else
			GameResources.playWarningEnabled = false;
		
		//record the starting cash
		GameResources.startingCash = startingCashOptions[settingSelections[4]];
		
		//record the coin value
		GameResources.coinValue = coinValueOptions[settingSelections[5]];
		

		//the volume setting must be applied too
		switch (settingSelections[0])
		{
			// Follows the order of the sound labels: loud 75, off 0, quiet 25, medium 50. Sound is
			// disabled only for index 1, and any other index leaves volume unchanged.
			case 0:
				GameResources.volume = 75;
				break;
			
			case 1:
				GameResources.volume = 0;
				break;

			case 2:
				GameResources.volume = 25;
				break;

			case 3:
				GameResources.volume = 50;
				break;

			default:
				break;
		}

		// Needs GameResources.soundPlayer to exist, so loadAssets must run before settings are
		// applied, including from loadSettings.
		GameResources.setVolume(GameResources.volume);
		
	}
	
	//loads the game settings
	public final void loadSettings()
	{
		// With no stored record, the defaults are applied. Any exception is ignored. If reading
		// fails partway, earlier selections are already replaced and applySettings is not reached.
		try {
	        //restore game settings if they exist
	        if ( RecordStorage.exists("settings") )
	        {  
	            // Layout is six 4-byte big-endian ints, 24 bytes, in settingSelections order.
	            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(RecordStorage.read("settings")));
	    
		        //read each setting selection
			    for (int i=0; i < settingSelections.length; i++)
			    	settingSelections[i] = dis.readInt();
	        }
	        applySettings();
		} catch (Exception ex)
		{
				
		}

	
	}	
	//save the game settings
	private void saveSettings()
	{
		// Failures are silently ignored. The record name must match the one loadSettings reads.
		try
		{
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);
			
			//write each setting selection
		    for (int i=0; i < settingSelections.length; i++)
			    dos.writeInt(settingSelections[i]);		
		
			//save the record store
			RecordStorage.write(baos.toByteArray(),"settings"); //writes the settings info to store		
		} catch (Exception ex)
		{
				
		}		

	}
}
