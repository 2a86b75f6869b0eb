package valvavo;

import java.awt.Color;

/**
 * A Jess-controlled robot whose rules are loaded from Roboco.clp.
 */

public class Roboco extends JessRobot
{
	/**
	 * Called from initialize(), so these colors are set once, when the rules load.
	 */
	public String jessRobotFilename()
	{
		setColors(Color.red, Color.black, Color.white, Color.red, Color.red);
		return "Roboco.clp";
	}
}
