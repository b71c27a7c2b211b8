/*
 * Shows a loading frame: the shared background with a centred "Loading..." once that image exists,
 * otherwise a solid fill; update does nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends LoopCanvas
{
	public final void update()
	{
	}

	public final void render(Graphics g, int screenWidth, int screenHeight)
	{
			// Background.
		
			if (GameResources.backgroundImage != null)
			{
				
				g.drawImage(GameResources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				GameResources.font.drawString(g, "Loading...", (screenWidth - GameResources.font.stringWidth("Loading...")) / 2, (screenHeight - GameResources.font.lineHeight) / 2);
			}
			else
			{
				// Fallback while the background image is still null, including after a failed
				// load.
				g.setColor(0x47A52E);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
		
	}
}
