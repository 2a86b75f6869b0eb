/*
 * The engine calls onTurnEnded after every turn while the constructor's runBattle runs, so the
 * maps and sets are complete once the constructor returns. Robots are keyed by their snapshot
 * names. A robot counts as moved once its position differs from the first position recorded for
 * it. It counts as fired once a bullet it owns that is not an explosion appears in a turn.
 */
package valvavo;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs a battle of one round in Robocode, its robots loaded from a robots folder, and keeps what each robot
 * printed, whether it moved and whether it fired.
 */
class Battle extends BattleAdaptor
{
	final Map<String, StringBuilder> output = new HashMap<String, StringBuilder>();
	final Set<String> moved = new HashSet<String>();
	final Set<String> fired = new HashSet<String>();
	private final Map<String, String> start = new HashMap<String, String>();

	Battle(File robots, String selection)
	{
		System.setProperty("ROBOTPATH", robots.getPath());
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(this);
		// One round on an 800 by 600 field; true makes runBattle wait until the battle is over
		// before close runs.
		engine.runBattle(new BattleSpecification(1, new BattlefieldSpecification(800, 600),
			engine.getLocalRepository(selection)), true);
		engine.close();
	}

	public void onTurnEnded(TurnEndedEvent event)
	{
		IRobotSnapshot[] robots = event.getTurnSnapshot().getRobots();
		for (IRobotSnapshot robot : robots)
		{
			output.computeIfAbsent(robot.getName(), name -> new StringBuilder()).append(robot.getOutputStreamSnapshot());
			String place = robot.getX() + "," + robot.getY(), first = start.putIfAbsent(robot.getName(), place);
			// The first turn only records the start. A later position such as 401.5,300.0 against
			// a start of 400.0,300.0 adds the robot to moved.
			if (first != null && !first.equals(place)) moved.add(robot.getName());
		}
		for (IBulletSnapshot bullet : event.getTurnSnapshot().getBullets())
			if (!bullet.isExplosion()) fired.add(robots[bullet.getOwnerIndex()].getName());
	}
}
