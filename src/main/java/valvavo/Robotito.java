package valvavo;

import java.awt.Color;

/**
 * A Jess-controlled robot whose rules are loaded from Robotito.clp.
 */
public class Robotito extends JessRobot
{
	/**
	 * Called from initialize(), so these colors are set once, when the rules load.
	 */
	public String jessRobotFilename()
	{
		setColors(Color.lightGray, Color.green, Color.yellow, Color.green, Color.yellow);
		return "Robotito.clp";
	}
}
