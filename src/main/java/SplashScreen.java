/*
 * Shows a splash image centered on screen until duration milliseconds pass since onStart, then
 * stops its loop and hands over to the main menu; any key press skips ahead the same way. The
 * image must be loaded before rendering, since render reads its size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends LoopCanvas {
    private VideoPoker mGame;
    private Image splashImage;
    private long startTime = -1L;
    private long duration = 4000L;

    public SplashScreen(VideoPoker game) {
        mGame = game;
    }

    public final void loadImage() {
        splashImage = GameResources.loadImage("/splash.png");
    }

    public final void releaseImage() {
        // Dropping the reference and requesting garbage collection lets the image memory be
        // reclaimed once the splash is done.
        splashImage = null;
        System.gc();
    }

    public final void update() {
        // startTime starts at -1, so without onStart() the splash expires on the first check.
        if (System.currentTimeMillis() - startTime > duration) {
            stopLoop();
            mGame.showMainMenu();
        }
    }

    public final void onStart() {
        startTime = System.currentTimeMillis();
    }

    public final void render(Graphics graphics, int screenWidth, int screenHeight) {
        // Halving the leftover space centers the image; an image wider than the screen gets a
        // negative x.
        int x = (screenWidth - splashImage.getWidth()) / 2;
        int y = (screenHeight - splashImage.getHeight()) / 2;
        graphics.drawImage(splashImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Every key ends the splash at once, whatever its code.
     */
    public final void keyPressed(int key) {
        stopLoop();
        mGame.showMainMenu();
    }
}
