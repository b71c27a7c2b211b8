import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static state and helpers for every screen: key codes, game options, sound playback, fonts
 * and cached images. Nothing here is valid for drawing or sound until loadAssets has run.
 */
public final class GameResources
{
	/**
	 * Each key test matches against every code in its array, so more codes for another device can
	 * be added to an array without touching the tests.
	 */
	public  static final int[] leftSoftKeys  = new int[] { -6 };
	public static final int[] rightSoftKeys = new int[] { -7 };
	public static final int[] fireKeys = new int[] { -11 };
	
	public static boolean debugLogging = true;

	public static boolean cardHintsEnabled = true;
	public static boolean doubleOrNothingEnabled = true;
	public static boolean playWarningEnabled = false;
	public static int startingCash = 100;
	public static int coinValue = 1;
	
	// The master volume.
	public static boolean soundEnabled = false;
	public static int volume = 100;
	public static SoundPlayer soundPlayer = null;
	
	public static String soundExtension = "amr";
	
	public static String soundMimeType = "audio/amr";
	
	public static String soundPath = "/sounds/";
	
	// The fonts used in GENERIC GAME SCREENS. Leave game-specific scores and messages to the game.
    public static Font font; //the main large regular font
    public static Font disabledFont; //large grey version of main font
    public static Font thinFont; //smaller font for the rest
    public static DigitFont digitFont; //digit font for the counters and scores
	    
	// Generic loaded images - for caching.
	public static Image backgroundImage; 
    public static Image meshImage; 

	public static boolean isLeftSoftKey(int key)
	{
		for (int i = 0; i < leftSoftKeys.length; i++)
		{
			if (key == leftSoftKeys[i])
				return true;
		}
		return false;
	}
	
	public static boolean isRightSoftKey(int key)
	{
		for (int i = 0; i < rightSoftKeys.length; i++)
		{
			if (key == rightSoftKeys[i])
				return true;
		}
		return false;
	}
	
	public static boolean isFireKey(int key)
	{
		if ( fireKeys != null )
		{
			for (int i = 0; i < fireKeys.length; i++)
			{
				if (key == fireKeys[i])
					return true;
			}
		}
		return false;
		
	}
	
	/**
	 * An existing sound player is kept, but fonts and images are reloaded on every call. The fonts
	 * are set before backgroundImage.
	 */
	public static void loadAssets()
	{
		if ( soundPlayer == null )
			soundPlayer = new SoundPlayer();
        
       font = new Font("/fonts/komik_12pt"); 
       disabledFont = new Font("/fonts/komik_disabled_12pt");
       thinFont = new Font("/fonts/komik_thin_11pt");        
        
    
       digitFont = new DigitFont("/fonts/digits_tiny"); //small number font for score
		
		// Generic loaded images.. eg: background image, mesh for darken outline.
		backgroundImage = loadImage("/bg.png");   
		meshImage = loadImage("/mesh_alpha.png");
	}

	/**
	 * Returns null on any failure and only logs it, so callers must cope with a null image.
	 */
	public static Image loadImage(String path)
	{
		Image result = null;
		try
		{
			result = Image.createImage(path);
		}
		catch (Exception e)
		{
			debugLog("Unable to load image: " + path);
		}
		return result;
	}

	public static void drawLeftSoftLabel(Graphics g, Canvas canvas, String label)
	{
		// Labels sit 3 px in from the side edge and 1 px above the bottom of the canvas.
		font.drawString(g, label, 3, canvas.getHeight() - font.lineHeight - 1);
	}

	public static void drawRightSoftLabel(Graphics g, Canvas canvas, String label)
	{
		font.drawString(g, label, canvas.getWidth() - 3 - font.stringWidth(label), canvas.getHeight() - font.lineHeight - 1);
	}
	
	
	/**
	 * Builds the file name from the default extension and type, e.g. "win" plays "/sounds/win.amr"
	 * as "audio/amr". playSound takes the name and type as given; both get soundPath in front.
	 */
	public static void playEffect(String name)
	{
		startPlayback(name + "." + soundExtension, soundMimeType, 1);
	}

	public static void playSound(String name, String mimeType)
	{
		startPlayback(name, mimeType, 1);
	}

	
	/**
	 * Returns before touching soundPlayer when sound is off. Any exception from play is printed
	 * and swallowed, so a failed sound never reaches the caller.
	 */
	private static void startPlayback(String name, String mimeType, int times)
	{
		if (soundEnabled == false)
			return;
		
		try {
				System.out.println("Playing " + GameResources.soundPath + name + " (" + mimeType+")");
				soundPlayer.play(GameResources.soundPath + name, mimeType, times);
		}
		catch (Exception e)
		{
			System.out.println("Unable to play " + name);
		}
	}

	/**
	 * Needs an existing player, since close is called on it first. The stored volume is applied
	 * again so the new player matches the last setting.
	 */
	public static void resetSoundPlayer()
	{	
		soundPlayer.close();
		soundPlayer = null;
		//call a garbage collection just to be sure
		System.gc();
		
		soundPlayer = new SoundPlayer();
		
		//reset the volume
		setVolume(volume);
	}
	
	/**
	 * Zero disables the player rather than setting its volume to zero. Any other value re-enables
	 * it. soundPlayer must already exist.
	 */
	public static void setVolume(int volume)
	{
		if (volume == 0)
		{
			//disable playback rather than closing the player
			soundPlayer.enabled = false;

		}
		
		else
		{
			//enable playback and apply the volume
			soundPlayer.enabled = true;
			soundPlayer.setVolume(volume);
		}
	}
	public static void debugLog(String message)
	{
		if (debugLogging)
		{
			System.out.println(message);
		}
	}
}
