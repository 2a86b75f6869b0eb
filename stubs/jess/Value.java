// Stand-in for the Jess rule engine, which no registry serves here: an atom, string, number or list.
package jess;

public class Value
{
	private final int type;
	private final Object value;

	public Value(int value, int type)
	{
		this.type = type;
		this.value = value;
	}

	public Value(double value, int type)
	{
		this.type = type;
		this.value = value;
	}

	public Value(String value, int type)
	{
		this.type = type;
		this.value = value;
	}

	public Value(ValueVector value, int type)
	{
		this.type = type;
		this.value = value;
	}

	public int type()
	{
		return type;
	}

	public String atomValue(Context context) throws JessException
	{
		if (value instanceof String) return (String)value;
		throw new JessException("Not an atom: " + this);
	}

	public double floatValue(Context context) throws JessException
	{
		if (value instanceof Number) return ((Number)value).doubleValue();
		throw new JessException("Not a number: " + this);
	}

	ValueVector listValue()
	{
		return (ValueVector)value;
	}

	/**
	 * An atom also equals a String of the same text, so a fact's head can be compared to a name.
	 */
	public boolean equals(Object other)
	{
		if (other instanceof String) return type == RU.ATOM && value.equals(other);
		return other instanceof Value && type == ((Value)other).type && value.equals(((Value)other).value);
	}

	public int hashCode()
	{
		return value.hashCode();
	}

	public String toString()
	{
		return value.toString();
	}
}
