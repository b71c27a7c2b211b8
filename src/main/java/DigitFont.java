/**
 * The counters' font: a bitmap font that holds the digits '0' to '9' alone.
 */
public final class DigitFont extends Font
{
	public DigitFont(String path)
	{
		// The digits are ten consecutive character codes from '0', so the image holds ten cells.
		super(path, '0', 10);
	}
}
