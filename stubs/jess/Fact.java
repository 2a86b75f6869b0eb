// Stand-in for the Jess rule engine, which no registry serves here: a fact of a deftemplate's
// named slots, or an ordered fact whose values are the list in its one slot, __data.
package jess;

import java.util.Arrays;

public class Fact
{
	final String name;
	final boolean ordered;
	private final String[] slots;
	private final Value[] values;

	public Fact(String name, Rete engine)
	{
		this.name = name;
		String[] template = engine.templates.get(name);
		ordered = template == null;
		slots = ordered ? new String[] {"__data"} : template;
		values = new Value[slots.length];
		Arrays.fill(values, ordered ? new Value(new ValueVector(), RU.LIST) : new Value("nil", RU.ATOM));
	}

	/**
	 * Index 0 is the fact's head, its name as an atom; index i is the value of slot i - 1.
	 */
	public Value get(int index) throws JessException
	{
		if (index == 0) return new Value(name, RU.ATOM);
		if (index < 0 || index > values.length) throw new JessException("No slot " + index + " in fact " + name);
		return values[index - 1];
	}

	public void setSlotValue(String slot, Value value) throws JessException
	{
		values[slot(slot)] = value;
	}

	int slot(String slot) throws JessException
	{
		int index = Arrays.asList(slots).indexOf(slot);
		if (index < 0) throw new JessException("No slot " + slot + " in template " + name);
		return index;
	}
}
