import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the framed panels behind dialogs, popups and descriptions: a dark green fill with a light
 * edge and a white frame.
 */
public final class PanelDrawer
{
	public static void drawPanel(Graphics g, int x, int y, int width, int height, int anchor)
	{
		drawPanel(g, x, y, width, height, anchor, null);
	}

	/**
	 * The anchor is TOP|LEFT (20) or HCENTER|VCENTER (3), for a panel centred on x and y. An
	 * image, when given, is drawn in the centre of the panel.
	 */
	public static void drawPanel(Graphics g, int x, int y, int width, int height, int anchor, Image image)
	{
		// TOP|LEFT sets neither centring bit, so x and y stay the top-left corner.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 2;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= height / 2;
		
		g.setColor(0x002E6C1E);
		g.fillRect(x, y, width, height);
		g.setColor(0x004EB533);
		// drawRect covers width + 1 pixels, so width - 3 puts the light edge one pixel inside the
		// white frame.
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(0x00FFFFFF);
		// width - 1 makes the frame cover exactly the width of the fill.
		g.drawRect(x, y, width - 1, height - 1);
		
		if (image != null)
			g.drawImage(image, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
