/*
 * One battle of the four robots, loaded from target/classes, runs once before all tests and is
 * shared. Each robot test then checks that robot's printed lines, moving and firing in the
 * Battle's maps. Two tests build their own cases. One builds a copy of the build output without
 * Robotito.clp, where Robotito must fail to start. The other gives a Robotito a Rete directly and
 * counts the facts that two wall hits leave.
 */
package valvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import jess.Rete;
import robocode.HitWallEvent;

/**
 * The four robots in one battle in Robocode, each loading its rules from the build output.
 */
public class BattleTest
{
	private static Battle battle;

	@BeforeClass
	public static void fight()
	{
		// The keys that assertPlayed looks up, such as valvavo.Roboco*, are these selected names
		// with their trailing asterisk.
		battle = new Battle(new File("target/classes"), "valvavo.Roboco*,valvavo.Robotico*,valvavo.Robotita*,valvavo.Robotito*");
	}

	// Loaded both rule files from its class directory, then moved and fired.
	private static void assertPlayed(String robot)
	{
		// A robot missing from the battle gives null here, so the test fails with a
		// NullPointerException rather than an assertion.
		String name = "valvavo." + robot + "*", output = battle.output.get(name).toString();
		assertTrue(output, output.contains("Loading file " + new File("target/classes/valvavo/JessRobot.clp").getAbsolutePath()));
		assertTrue(output, output.contains("Loading file " + new File("target/classes/valvavo/" + robot + ".clp").getAbsolutePath()));
		assertTrue(output, output.contains("Jess result: TRUE"));
		assertFalse(output, output.contains("Whoops!"));
		assertTrue(name + " moved", battle.moved.contains(name));
		assertTrue(name + " fired", battle.fired.contains(name));
	}

	@Test
	public void robocoPlays()
	{
		assertPlayed("Roboco");
	}

	@Test
	public void roboticoPlays()
	{
		assertPlayed("Robotico");
	}

	@Test
	public void robotitaPlays()
	{
		assertPlayed("Robotita");
	}

	@Test
	public void robotitoPlays()
	{
		assertPlayed("Robotito");
	}

	@Test
	public void robotWithoutItsRuleFilePlaysNoTurn() throws Exception
	{
		Path built = Paths.get("target/classes"), robots = Files.createTempDirectory("robots");
		// skip(1) drops the walk's root, since the temporary directory stands for it. The walk
		// lists each directory before its contents, so every directory is copied before the files
		// inside it.
		for (Path path : (Iterable<Path>)Files.walk(built).skip(1)::iterator)
			if (!path.endsWith("Robotito.clp") && !path.endsWith("robot.database")) Files.copy(path, robots.resolve(built.relativize(path).toString()));
		Battle broken = new Battle(robots.toFile(), "valvavo.Roboco*,valvavo.Robotito*");
		String output = broken.output.get("valvavo.Robotito*").toString();
		assertTrue(output, output.contains("Whoops! Could not initialize Jess"));
		assertFalse(broken.moved.contains("valvavo.Robotito*"));
		assertFalse(broken.fired.contains("valvavo.Robotito*"));
	}

	@Test
	public void secondHitWallEventInATurnIsDropped() throws Exception
	{
		Robotito robot = new Robotito();
		robot.rete = new Rete();
		// The shared rule file is loaded into this Rete before any event reaches onHitWall.
		robot.rete.executeCommand("(batch \"target/classes/valvavo/JessRobot.clp\")");
		robot.facts = new Vector();
		robot.onHitWall(new HitWallEvent(10));
		robot.onHitWall(new HitWallEvent(20));
		// The two hits differ only in bearing, 10 and 20, and no turn passes between them, so only
		// the first adds a fact.
		assertEquals(1, robot.facts.size());
	}
}
