import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameHarness
{
	@Before
	public void toMenu() throws Exception
	{
		start();
		if (current() instanceof SplashScreen)
			press(FIRE);
		await(GameScreen.class);
	}

	@Test
	public void startShowsTheMenu() throws Exception
	{
		assertNotNull(GameResources.font);
		System.out.println("action up " + ((javax.microedition.lcdui.Canvas) current()).getGameAction(UP) + " fire " + ((javax.microedition.lcdui.Canvas) current()).getGameAction(FIRE));
	}
}
