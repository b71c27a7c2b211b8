/*
 * Runs a game loop on its own thread: each pass calls update, requests and services a repaint,
 * waits for paint to finish, then sleeps out the rest of a 40 ms frame. Showing the canvas starts
 * the loop and hiding it stops it; subclasses supply update and render.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class LoopCanvas extends Canvas implements Runnable
{
	/**
	 * The loop keeps running only while this field still refers to its own thread, so clearing it
	 * stops the loop without interrupting the thread.
	 */
	private volatile Thread gameThread = null;
	
	private volatile boolean frameReady = false;
	private int frameDelay = 40;
	private int canvasWidth, canvasHeight;
	
	public LoopCanvas()
	{
		setFullScreenMode(true);
		// The size is read once here and passed to every render call.
		canvasWidth = getWidth();
		canvasHeight = getHeight();
	}

	public final void showNotify()
	{
		startLoop();
	}

	public final void hideNotify()
	{
		stopLoop();
	}

	public final void startLoop()
	{
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	
	public final void stopLoop()
	{
		gameThread = null;
	}
	
	public final void run()
	{
		try
		{
			long before, after;
			onStart();
			while (gameThread == Thread.currentThread())
			{
				before = System.currentTimeMillis();
				update();
				frameReady = false;
				repaint();
				serviceRepaints();
				
				// Waits for paint to set frameReady, so update never runs ahead of a drawn frame. A
				// hidden canvas is not painted, so stopLoop ends the wait too.
				while (!frameReady && gameThread == Thread.currentThread())
				{
					Thread.sleep(5);
				}

				if ((after = System.currentTimeMillis()) - before < frameDelay)
					Thread.sleep(frameDelay - (after - before));
			}		
		}
		catch (Exception e)
		{
			//Testing purposes
			e.printStackTrace();			
		}
	}
	
	public final void paint(Graphics g)
	{
		render(g, canvasWidth, canvasHeight);
		frameReady = true;
	}

	public void onStart()
	{
	}

	public abstract void render(Graphics g, int screenWidth, int screenHeight);

	public abstract void update();
}
