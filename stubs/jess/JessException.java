// Stand-in for the Jess rule engine, which no registry serves here: its checked exception.
package jess;

public class JessException extends Exception
{
	public JessException(String message)
	{
		super(message);
	}
}
