// Stand-in for the Jess rule engine, which no registry serves here: the type codes of a Value.
package jess;

public class RU
{
	public static final int ATOM = 1, STRING = 2, INTEGER = 4, FLOAT = 32, LIST = 512;
}
