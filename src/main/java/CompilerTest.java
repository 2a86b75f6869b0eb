/**
 * Prints a message to confirm that the compiler works.
 */
public class CompilerTest
{
	/**
	 * Needs no arguments; a single printed line shows that compilation and launch both succeeded.
	 */
	public static void main (String[] args)
	{
		System.out.println("Compiler operational");
	}
}
