package valvavo;

import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;

import jess.Fact;
import jess.JessException;
import jess.RU;
import jess.Rete;
import jess.Value;
import jess.ValueVector;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

/**
 * Java version of a Jess-controlled Robocode robot. Derive from
 * this class to get a jess controlled robot.
 */

public abstract class JessRobot extends AdvancedRobot
{
	// Generic CLP filename
	public static final String TemplateFilename = "JessRobot.clp";

	// Return the filename from which to load the CLP
	public abstract String jessRobotFilename();

	protected Rete rete;
	protected Vector facts;

	// Main routine

	/**
	 * The robot loop. At the end of each round, execute() commands
	 * until next turn.
	 **/

	public void run()
	{
		// Runs once per robot before the first turn; a Jess load failure throws here and no turn
		// is played.
		initialize();
		try {
			while (true)
			{
				// Clears every command variable, so a command the rules do not store again this
				// turn is skipped by setValues().
				resetVariables();
				facts.addElement(newFact("NewTurn"));
				// Turn state is added after the event facts that handlers queued during the
				// previous execute(), so both are asserted together.
				getValues(facts);

				// Generic assertion
				for (Enumeration enume = facts.elements(); enume.hasMoreElements();)
				{
					Fact fact = (Fact)enume.nextElement();
					rete.assertFact(fact);
				}

				// Swaps in a fresh list before the rules run and the turn executes. Events
				// delivered while execute() waits for the next turn go into the new list for the
				// next loop, not into the list being retracted below.
				Vector oldFacts = facts;
				facts = new Vector();

				rete.run();
				setValues();
				// Blocks until the next turn; the event handlers run during this call.
				execute();

				// Generic retract
				for (Enumeration enume = oldFacts.elements(); enume.hasMoreElements();)
				{
					Fact fact = (Fact)enume.nextElement();
					// Only this turn's facts are retracted, so facts the rules asserted themselves
					// stay in working memory.
					rete.retract(fact);
				}
			}
		} catch (JessException ex) {
			// Any Jess error ends the loop; the robot does not recover inside this run.
			ex.printStackTrace(out);
			throw new RuntimeException("Internal error: " + ex);
		}
	}

	/**
	 * Initialize jess rule engine and load rules.
	 *
	 * You can override this method to use more rules of
	 * different Jess files, but don't forget to call
	 * super.initialize() anyway.
	 **/

	public void initialize()
	{
		try
		{
			// Robocode's robot class loader is a URLClassLoader whose only URL is the robots folder;
			// the class directory is that folder plus the robot's package folder.
			String dir = new File(URI.create(((URLClassLoader)this.getClass().getClassLoader()).getURLs()[0].toString()))
				+ File.separator + getClass().getPackage().getName().replace('.', File.separatorChar);
			String filename = null;

			rete = new Rete();
			facts = new Vector();

			// Autoflush makes rule output sent to the ROBOCODEOUT router appear in the robot
			// console at once.
			rete.addOutputRouter("ROBOCODEOUT", new PrintWriter(out, true));
			
			filename = dir + File.separator + TemplateFilename;
			out.println("Loading file " + filename);
			// The path is embedded in a Jess string literal, where a backslash is an escape. Each
			// backslash is therefore doubled, for example C:\robots becomes C:\\robots. The regex
			// matches one backslash and the replacement writes two.
			if (File.separator.equals("\\"))
				filename = filename.replaceAll("\\\\", "\\\\\\\\");
			Value result = rete.executeCommand("(batch \"" + filename + "\")");
			out.println("Jess result: " + result);

			// Loaded after the template file, so this file can use what the template file defines.
			filename = dir + File.separator + jessRobotFilename();
			out.println("Loading file " + filename);
			if (File.separator.equals("\\"))
				filename = filename.replaceAll("\\\\", "\\\\\\\\");
			result = rete.executeCommand("(batch \"" + filename + "\")");
			out.println("Jess result: " + result);

			// Called only after both files are loaded, so their definitions are in place when
			// working memory is reset.
			reset();
		} catch (JessException ex) {
			out.println("Whoops! Could not initialize Jess");
			ex.printStackTrace();
			throw new RuntimeException("Internal error: " + ex);
		}
	}

	/**
	 * Reset the various commands back to their null (meaning unset)
	 * values.
	 **/
	public void resetVariables()
	throws JessException
	{
		// A null store means the command is unset, and setValues() ignores it.
		rete.store("AdjustGunForRobotTurn", null);
		rete.store("AdjustRadarForGunTurn", null);
		rete.store("AdjustRadarForRobotTurn", null);
		rete.store("Ahead", null);
		rete.store("Back", null);
		rete.store("Fire", null);
		rete.store("MaxTurnRate", null);
		rete.store("MaxVelocity", null);
		rete.store("Resume", null);
		rete.store("Stop", null);
		rete.store("TurnGunLeft", null);
		rete.store("TurnGunRight", null);
		rete.store("TurnLeft", null);
		rete.store("TurnRadarLeft", null);
		rete.store("TurnRadarRight", null);
		rete.store("TurnRight", null);
	}

	/**
	 * Obtain current values from the robot interface
	 * and store them inside the fact list facts.
	 * Override for child robos only if you need to insert more
	 * facts, but remember to call super.getValues(facts) anyway.
	 */
	public void getValues(Vector facts)
	throws JessException
	{
		facts.addElement(newFact("BattleFieldHeight", getBattleFieldHeight()));
		facts.addElement(newFact("BattleFieldWidth", getBattleFieldWidth()));
		facts.addElement(newFact("Energy", getEnergy()));
		facts.addElement(newFact("GunCoolingRate", getGunCoolingRate()));
		facts.addElement(newFact("GunHeading", getGunHeading()));
		facts.addElement(newFact("GunHeat", getGunHeat()));
		facts.addElement(newFact("Heading", getHeading()));
		facts.addElement(newFact("Height", getHeight()));
		facts.addElement(newFact("Name", getName()));
		facts.addElement(newFact("NumRounds", getNumRounds()));
		facts.addElement(newFact("Others", getOthers()));
		facts.addElement(newFact("RadarHeading", getRadarHeading()));
		facts.addElement(newFact("RoundNum", getRoundNum()));
		facts.addElement(newFact("Time", getTime()));
		facts.addElement(newFact("Velocity", getVelocity()));
		facts.addElement(newFact("Width", getWidth()));
		facts.addElement(newFact("X", getX()));
		facts.addElement(newFact("Y", getY()));

		// Pending movement and turns, so rules can see whether earlier commands are still in
		// progress.
		facts.addElement(newFact("DistanceRemaining", getDistanceRemaining()));
		facts.addElement(newFact("GunTurnRemaining", getGunTurnRemaining()));
		facts.addElement(newFact("RadarTurnRemaining", getRadarTurnRemaining()));
		facts.addElement(newFact("TurnRemaining", getTurnRemaining()));

		// These booleans become atoms, true or false, not numbers.
		facts.addElement(newFact("AdjustGunForRobotTurn", isAdjustGunForRobotTurn()));
		facts.addElement(newFact("AdjustRadarForGunTurn", isAdjustRadarForGunTurn()));
		facts.addElement(newFact("AdjustRadarForRobotTurn", isAdjustRadarForRobotTurn()));
	}
	
	/**
	 * Set robot parameters to values specified in jess global variables
	 * If a variable has not been set, it is ignored.
	 * Override to set more values that variables, but remember to
	 * call super.setValues() anyway.
	 **/
	public void setValues()
	throws JessException
	{
		Value value = null;

		value = rete.fetch("AdjustGunForRobotTurn");
		// Boolean commands must be atoms. Only the text true, in any case, gives true; any other
		// atom gives false.
		if (value != null && value.type() == RU.ATOM)
		{
			setAdjustGunForRobotTurn(new Boolean(value.atomValue(rete.getGlobalContext())).booleanValue());
		}
		value = rete.fetch("AdjustRadarForGunTurn");
		if (value != null && value.type() == RU.ATOM)
		{
			setAdjustRadarForGunTurn(new Boolean(value.atomValue(rete.getGlobalContext())).booleanValue());
		}
		value = rete.fetch("AdjustRadarForRobotTurn");
		if (value != null && value.type() == RU.ATOM)
		{
			setAdjustRadarForRobotTurn(new Boolean(value.atomValue(rete.getGlobalContext())).booleanValue());
		}
		value = rete.fetch("Ahead");
		// A numeric command accepts an INTEGER or a FLOAT. A value of any other type is skipped
		// without an error.
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setAhead(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("Back");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setBack(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("Fire");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setFire(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("MaxTurnRate");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setMaxTurnRate(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("MaxVelocity");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setMaxVelocity(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("Resume");
		if (value != null && value.type() == RU.ATOM)
		{
			// Resume and Stop act only when the atom is true; false does nothing, since no call
			// undoes them.
			if (new Boolean(value.atomValue(rete.getGlobalContext())).booleanValue())
				setResume();
		}
		value = rete.fetch("Stop");
		if (value != null && value.type() == RU.ATOM)
		{
			if (new Boolean(value.atomValue(rete.getGlobalContext())).booleanValue())
				setStop();
		}
		value = rete.fetch("TurnGunLeft");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setTurnGunLeft(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("TurnGunRight");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setTurnGunRight(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("TurnLeft");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setTurnLeft(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("TurnRadarLeft");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setTurnRadarLeft(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("TurnRadarRight");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setTurnRadarRight(value.floatValue(rete.getGlobalContext()));
		}
		value = rete.fetch("TurnRight");
		if (value != null && (value.type() == RU.INTEGER || value.type() == RU.FLOAT))
		{
			setTurnRight(value.floatValue(rete.getGlobalContext()));
		}
	}

	// Event handlers
	public void onBulletHit(BulletHitEvent event)
	{
		try
		{
			// Handlers only queue facts; run() asserts them at the start of the next loop.
			Fact fact = newFact("BulletHitEvent");
			setSlotValue(fact, "Energy", event.getEnergy());
			setSlotValue(fact, "Name", event.getName());

			facts.addElement(fact);
		} catch (JessException ex) {
			// On a Jess error the event is logged and dropped, and the robot keeps running.
			ex.printStackTrace(out);
		}
	}

	public void onBulletHitBullet(BulletHitBulletEvent event)
	{
		try
		{
			Fact fact = newFact("BulletHitBulletEvent");

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onBulletMissed(BulletMissedEvent event)
	{
		try
		{
			Fact fact = newFact("BulletMissedEvent");

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onHitByBullet(HitByBulletEvent event)
	{
		try
		{
			Fact fact = newFact("HitByBulletEvent");
			setSlotValue(fact, "Bearing", event.getBearing());
			setSlotValue(fact, "BearingRadians", event.getBearingRadians());
			setSlotValue(fact, "Heading", event.getHeading());
			setSlotValue(fact, "HeadingRadians", event.getHeadingRadians());
			setSlotValue(fact, "Name", event.getName());
			setSlotValue(fact, "Power", event.getPower());
			setSlotValue(fact, "Velocity", event.getVelocity());
			
			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onHitRobot(HitRobotEvent event)
	{
		try
		{
			Fact fact = newFact("HitRobotEvent");
			setSlotValue(fact, "Bearing", event.getBearing());
			setSlotValue(fact, "BearingRadians", event.getBearingRadians());
			setSlotValue(fact, "Energy", event.getEnergy());
			setSlotValue(fact, "MyFault", event.isMyFault());
			setSlotValue(fact, "Name", event.getName());

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onHitWall(HitWallEvent event)
	{
		// drop this event if it was already added for this turn

		if (containsEvent("HitWallEvent", facts)) return;

		try
		{
			Fact fact = newFact("HitWallEvent");
			setSlotValue(fact, "Bearing", event.getBearing());
			setSlotValue(fact, "BearingRadians", event.getBearingRadians());

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}

	}

	public void onRobotDeath(RobotDeathEvent event)
	{
		try
		{
			Fact fact = newFact("RobotDeathEvent");
			setSlotValue(fact, "Name", event.getName());

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onScannedRobot(ScannedRobotEvent event)
	{
		try
		{
			Fact fact = newFact("ScannedRobotEvent");
			setSlotValue(fact, "Bearing", event.getBearing());
			setSlotValue(fact, "BearingRadians", event.getBearingRadians());
			setSlotValue(fact, "Energy", event.getEnergy());
			setSlotValue(fact, "Distance", event.getDistance());
			setSlotValue(fact, "Heading", event.getHeading());
			setSlotValue(fact, "HeadingRadians", event.getHeadingRadians());
			setSlotValue(fact, "Name", event.getName());
			setSlotValue(fact, "Velocity", event.getVelocity());

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onSkippedTurn(SkippedTurnEvent event)
	{
		// drop this event if it was already added for this turn

		if (containsEvent("SkippedTurnEvent", facts)) return;

		try
		{
			Fact fact = newFact("SkippedTurnEvent");

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onWin(WinEvent event)
	{
		try
		{
			Fact fact = newFact("WinEvent");

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	public void onDeath(DeathEvent event)
	{
		try
		{
			Fact fact = newFact("DeathEvent");

			facts.addElement(fact);
		} catch (JessException ex) {
			ex.printStackTrace(out);
		}
	}

	// Utilities
	
	public void reset()
	{
		try
		{
			rete.reset();
		} catch (JessException ex) {
			// Unlike the event handlers, a reset failure is fatal.
			throw new RuntimeException("Internal error: " + ex);
		}
	}

	/**
	 * Scans the queued facts by their first slot; a Jess error is rethrown unchecked.
	 */
	public boolean containsEvent(String eventType, Vector facts)
	{
		try
		{
			for (int i = 0; i < facts.size(); i++)
			{
				Fact fact = (Fact)facts.elementAt(i);

				if (fact.get(0).equals(eventType)) return true;
			}
			return false;
		} catch (JessException ex) {
			throw new RuntimeException("Internal error: " + ex);
		}
	}
		
	/**
	 * Constructs a new empty Fact in the rete
	 * @param factName the name of the fact
	 * @return Instance of new empty fact
	 * @throws JessException
	 */
	
	public Fact newFact(String factName) throws JessException
	{
		// A fact with no slot values set; the event handlers fill in named slots afterwards.
		return new Fact(factName, rete);
	}
	

	/**
	 * Constructs a new Fact in the rete holding a single value
	 * @param factName the name of the fact
	 * @param data the value stored in the fact's data field
	 * @return Instance of new fact
	 * @throws JessException
	 */
	
	public Fact newFact(String factName, int data) throws JessException
	{
		Fact fact = new Fact(factName, rete);		
		
		ValueVector vv = new ValueVector();
		// The value is stored as a one-element list in __data, so newFact("Others", 3) gives
		// the ordered fact (Others 3).
		vv.add(new Value(data, RU.INTEGER));
		
		// Add fact's data field
		fact.setSlotValue("__data", new Value(vv, RU.LIST));
		
		return fact;
	}

	public Fact newFact(String factName, double data) throws JessException
	{
		Fact fact = new Fact(factName, rete);		
		
		ValueVector vv = new ValueVector();
		vv.add(new Value(data, RU.FLOAT));
		
		// Add fact's data field
		fact.setSlotValue("__data", new Value(vv, RU.LIST));
		
		return fact;
	}
	
	public Fact newFact(String factName, boolean data) throws JessException
	{
		// A boolean becomes the atom true or false, matching the atoms that setValues() parses.
		return newFact(factName, String.valueOf(data));
	}

	public Fact newFact(String factName, String data) throws JessException
	{
		Fact fact = new Fact(factName, rete);		
		
		ValueVector vv = new ValueVector();
		vv.add(new Value(data, RU.ATOM));
		
		// Add fact's data field
		fact.setSlotValue("__data", new Value(vv, RU.LIST));
		
		return fact;
	}
	
	// Slot value helpers; booleans are stored as atoms
	public void setSlotValue(Fact fact, String name, int value) throws JessException
	{
		// Sets a named slot, so the fact's template must declare that slot name.
		fact.setSlotValue(name, new Value(value, RU.INTEGER));
	}

	public void setSlotValue(Fact fact, String name, double value) throws JessException
	{
		fact.setSlotValue(name, new Value(value, RU.FLOAT));
	}
	
	public void setSlotValue(Fact fact, String name, boolean value) throws JessException
	{
		setSlotValue(fact, name, String.valueOf(value));
	}

	public void setSlotValue(Fact fact, String name, String value) throws JessException
	{
		fact.setSlotValue(name, new Value(value, RU.ATOM));
	}
}
