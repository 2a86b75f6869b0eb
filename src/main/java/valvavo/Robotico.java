package valvavo;

import java.awt.Color;

/**
 * A Jess-controlled robot whose rules are loaded from Robotico.clp.
 */

public class Robotico extends JessRobot
{
	/**
	 * Called from initialize(); uses the three-color setColors form, not the five-color one.
	 */
	public String jessRobotFilename()
	{
		setColors(Color.red, Color.black, Color.white);
		return "Robotico.clp";
	}
}
