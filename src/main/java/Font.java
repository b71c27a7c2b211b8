import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from the image path + ".png": one row of equal cells, one per character from
 * the first character on in character-code order. The cell height is the line height.
 */
public class Font
{
	public int lineHeight;
	
	private Image glyphs;
	private char firstChar;
	private int charCount;
	private int charWidth;

	/**
	 * The printable characters, space (32) to '~' (126).
	 */
	public Font(String path)
	{
		this(path, ' ', 95);
	}

	protected Font(String path, char firstChar, int charCount)
	{
		glyphs = GameResources.loadImage(path + ".png");
		this.firstChar = firstChar;
		this.charCount = charCount;
		// Integer division drops any leftover pixels at the right edge. A 950-pixel image of 95
		// characters gives 10-pixel cells.
		charWidth = glyphs.getWidth() / charCount;
		lineHeight = glyphs.getHeight();
	}

	/**
	 * Characters the font does not hold are left blank but still take up their width.
	 */
	public final void drawString(Graphics g, String s, int x, int y)
	{
		// clipRect only narrows the clip, so the caller's clip is kept to be restored for each
		// glyph and at the end.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		
		for (int i = 0; i < s.length(); i++)
		{
			int glyph = s.charAt(i) - firstChar;
			
			if (glyph >= 0 && glyph < charCount)
			{
				// The clip is widened back before narrowing, or each glyph would be cut to the
				// cell of the one before it.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, charWidth, lineHeight);
				// The image is shifted left so that only the wanted cell falls inside the clip.
				// Glyph 3 in 8-pixel cells is drawn from x - 24.
				g.drawImage(glyphs, x - glyph * charWidth, y, Graphics.TOP | Graphics.LEFT);
			}
			x += charWidth;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws the string so that it ends at x.
	 */
	public final void drawStringRight(Graphics g, String s, int x, int y)
	{
		drawString(g, s, x - stringWidth(s), y);
	}

	public final int stringWidth(String s)
	{
		return s.length() * charWidth;
	}

	/**
	 * Breaks at each '\n' and between words, so that each line fits the width. A word wider than
	 * the width stands alone on its line.
	 */
	public final String[] wrapText(String s, int width)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		
		// The test is <= so that a last, possibly empty, word is still read. An empty string gives
		// one empty line, and a trailing '\n' gives an extra empty line.
		while (start <= s.length())
		{
			int end = start;
			while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\n')
				end++;
			String word = s.substring(start, end);
			
			// An empty line takes the next word even when it is too wide, so a wide word stands
			// alone.
			if (line.length() > 0 && stringWidth(line.toString() + " " + word) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			else if (line.length() > 0)
			{
				line.append(' ');
			}
			line.append(word);
			
			// A '\n' or the end of the text flushes the line. A width break above flushes only the
			// line before the word.
			if (end == s.length() || s.charAt(end) == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			start = end + 1;
		}
		
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
