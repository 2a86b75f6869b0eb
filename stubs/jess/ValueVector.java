// Stand-in for the Jess rule engine, which no registry serves here: a list of values.
package jess;

import java.util.ArrayList;

public class ValueVector extends ArrayList<Value>
{
}
