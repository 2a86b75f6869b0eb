package valvavo;

import java.awt.Color;

/**
 * A Jess-controlled robot whose rules are loaded from Robotita.clp.
 */
public class Robotita extends JessRobot
{
	/**
	 * Called from initialize(), so these colors are set once, when the rules load.
	 */
	public String jessRobotFilename()
	{
		setColors(Color.magenta, Color.white, Color.magenta, Color.magenta, Color.magenta);
		return "Robotita.clp";
	}
}
