import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource at a time through the device's media players. While disabled, play
 * does nothing.
 */
public final class SoundPlayer
{
	public boolean enabled = true;
	
	private Player player = null;
	private int volume = 100;

	/**
	 * Stops and closes the sound playing before, then plays path the given number of times.
	 * Failures are thrown on to the caller.
	 */
	public final void play(String path, String mimeType, int times) throws Exception
	{
		if (!enabled)
			return;
		
		close();
		player = Manager.createPlayer(getClass().getResourceAsStream(path), mimeType);
		player.realize();
		player.setLoopCount(times);
		applyVolume();
		player.start();
	}

	public final void close()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	public final void setVolume(int volume)
	{
		this.volume = volume;
		applyVolume();
	}

	private void applyVolume()
	{
		if (player != null)
		{
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
				control.setLevel(volume);
		}
	}
}
