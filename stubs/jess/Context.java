// Stand-in for the Jess rule engine, which no registry serves here: the variable bindings an
// expression is evaluated in.
package jess;

import java.util.HashMap;
import java.util.Map;

public class Context
{
	final Map<String, Value> bindings;

	Context()
	{
		bindings = new HashMap<String, Value>();
	}

	Context(Context outer)
	{
		bindings = new HashMap<String, Value>(outer.bindings);
	}
}
