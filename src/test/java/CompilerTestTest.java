/*
 * Runs CompilerTest.main with no arguments while standard output goes to a buffer, and expects
 * exactly the line Compiler operational.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CompilerTestTest
{
	@Test
	public void printsCompilerOperational()
	{
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			CompilerTest.main(new String[0]);
		} finally {
			// Restored even if main throws.
			System.setOut(console);
		}
		assertEquals("Compiler operational" + System.lineSeparator(), printed.toString());
	}
}
