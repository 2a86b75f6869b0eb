// Stand-in for the Jess rule engine, which no registry serves here. It parses and runs the part of
// the Jess language that the robots' .clp files use: batch, deftemplate, defrule, store, printout
// and arithmetic and comparison functions.
package jess;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rete
{
	private static final Value TRUE = new Value("TRUE", RU.ATOM), FALSE = new Value("FALSE", RU.ATOM);

	final Map<String, String[]> templates = new HashMap<String, String[]>();
	private final List<Rule> rules = new ArrayList<Rule>();
	private final List<Fact> facts = new ArrayList<Fact>();
	// Each rule and combination of facts that has fired: a rule fires once for each.
	private final Set<List<Object>> fired = new HashSet<List<Object>>();
	private final Map<String, Value> stored = new HashMap<String, Value>();
	private final Map<String, Writer> routers = new HashMap<String, Writer>();
	private final Context global = new Context();

	/**
	 * A parenthesized list, with where it began for error messages.
	 */
	private static class Form extends ArrayList<Object>
	{
		final String where;

		Form(String where)
		{
			this.where = where;
		}

		String head()
		{
			return isEmpty() ? "" : get(0).toString();
		}
	}

	private static class Rule
	{
		final List<Form> patterns = new ArrayList<Form>();
		List<Object> actions;
	}

	public Rete()
	{
		routers.put("t", new PrintWriter(System.out, true));
	}

	public void addOutputRouter(String name, Writer writer)
	{
		routers.put(name, writer);
	}

	public Context getGlobalContext()
	{
		return global;
	}

	public Value executeCommand(String command) throws JessException
	{
		return evaluateAll(command, "command");
	}

	public void store(String name, Value value)
	{
		stored.put(name, value);
	}

	public Value fetch(String name)
	{
		return stored.get(name);
	}

	/**
	 * A fact equal to one already asserted is added again here, whereas Jess does not assert a
	 * duplicate fact.
	 */
	public void assertFact(Fact fact)
	{
		facts.add(fact);
	}

	/**
	 * Removes the fact, and with it what fired for it, so a matching fact asserted later fires anew.
	 */
	public void retract(Fact fact)
	{
		facts.remove(fact);
		for (Iterator<List<Object>> i = fired.iterator(); i.hasNext();)
			if (i.next().contains(fact)) i.remove();
	}

	public void reset() throws JessException
	{
		facts.clear();
		fired.clear();
	}

	/**
	 * Fires rules, in the order they were defined, until no rule matches a combination of facts that
	 * it has not fired for.
	 */
	public void run() throws JessException
	{
		// Jess chooses among activations by salience and its conflict resolution strategy. Here,
		// the first rule in definition order with a new match always fires, and the scan restarts
		// from the first rule after each firing, so the firing order can differ from Jess.
		boolean firing = true;
		while (firing)
		{
			firing = false;
			for (int i = 0; i < rules.size() && !firing; i++)
			{
				List<Object> key = new ArrayList<Object>();
				key.add(rules.get(i));
				firing = match(rules.get(i), key, new Context());
			}
		}
	}

	// Matches the rule's patterns from the one after the facts in key; fires the first new match.
	private boolean match(Rule rule, List<Object> key, Context context) throws JessException
	{
		if (key.size() > rule.patterns.size())
		{
			if (!fired.add(new ArrayList<Object>(key))) return false;
			for (Object action : rule.actions)
				evaluate(action, context);
			return true;
		}
		Form pattern = rule.patterns.get(key.size() - 1);
		if (pattern.head().equals("test"))
		{
			key.add(TRUE);
			boolean fires = !evaluate(pattern.get(1), context).equals(FALSE) && match(rule, key, context);
			key.remove(key.size() - 1);
			return fires;
		}
		for (Fact fact : facts)
		{
			Context bound = new Context(context);
			key.add(fact);
			if (matches(pattern, fact, bound) && match(rule, key, bound)) return true;
			key.remove(key.size() - 1);
		}
		return false;
	}

	private boolean matches(Form pattern, Fact fact, Context context) throws JessException
	{
		if (!pattern.head().equals(fact.name)) return false;
		if (fact.ordered && fact.get(1).listValue().size() != pattern.size() - 1) return false;
		for (int i = 1; i < pattern.size(); i++)
		{
			Value value = fact.ordered ? fact.get(1).listValue().get(i - 1)
				: fact.get(fact.slot(((Form)pattern.get(i)).head()) + 1);
			Value constraint = (Value)(fact.ordered ? pattern.get(i) : ((Form)pattern.get(i)).get(1));
			if (!isVariable(constraint))
			{
				if (!constraint.equals(value)) return false;
			}
			else
			{
				Value bound = context.bindings.putIfAbsent(constraint.toString(), value);
				if (bound != null && !bound.equals(value)) return false;
			}
		}
		return true;
	}

	private static boolean isVariable(Object expression)
	{
		return expression instanceof Value && ((Value)expression).type() == RU.ATOM
			&& expression.toString().startsWith("?");
	}

	private Value evaluateAll(String text, String source) throws JessException
	{
		Value result = FALSE;
		for (Object expression : parse(text, source))
			result = evaluate(expression, global);
		return result;
	}

	private Value evaluate(Object expression, Context context) throws JessException
	{
		if (isVariable(expression))
		{
			Value value = context.bindings.get(expression.toString());
			if (value == null) throw new JessException("Unbound variable " + expression);
			return value;
		}
		if (expression instanceof Value) return (Value)expression;
		Form form = (Form)expression;
		String name = form.head();
		switch (name)
		{
			case "batch":
				String path = argument(form, 1, context).atomValue(context);
				try (InputStream in = new FileInputStream(path))
				{
					return evaluateAll(new String(in.readAllBytes(), StandardCharsets.UTF_8), path);
				} catch (IOException ex) {
					throw new JessException("batch: cannot read " + ex.getMessage() + form.where);
				}
			case "deftemplate":
				String template = argument(form, 1, context).atomValue(context);
				List<String> slots = new ArrayList<String>();
				for (Object slot : form.subList(2, form.size()))
				{
					if (slot instanceof Value && ((Value)slot).type() == RU.STRING) continue;
					// A multislot, or a slot with facets such as a default, throws here, though
					// Jess accepts both in a deftemplate.
					if (!(slot instanceof Form) || ((Form)slot).size() != 2 || !((Form)slot).head().equals("slot"))
						throw new JessException("deftemplate: bad slot " + slot + form.where);
					slots.add(((Form)slot).get(1).toString());
				}
				templates.put(template, slots.toArray(new String[0]));
				return TRUE;
			case "defrule":
				defrule(form);
				return TRUE;
			case "store":
				Value value = argument(form, 2, context);
				store(argument(form, 1, context).atomValue(context), value);
				return value;
			case "printout":
				Writer router = routers.get(argument(form, 1, context).atomValue(context));
				if (router == null) throw new JessException("printout: no router " + form.get(1) + form.where);
				try
				{
					for (int i = 2; i < form.size(); i++)
					{
						Value part = argument(form, i, context);
						router.write(part.equals("crlf") ? System.lineSeparator() : part.toString());
					}
					router.flush();
				} catch (IOException ex) {
					throw new JessException("printout: " + ex.getMessage() + form.where);
				}
				return TRUE;
			case "+":
			case "-":
				boolean integer = true;
				double sum = 0;
				for (int i = 1; i < form.size(); i++)
				{
					Value term = argument(form, i, context);
					integer &= term.type() == RU.INTEGER;
					sum = i == 1 || name.equals("+") ? sum + term.floatValue(context) : sum - term.floatValue(context);
				}
				return integer ? new Value((int)sum, RU.INTEGER) : new Value(sum, RU.FLOAT);
			case "<":
			case ">":
			case ">=":
			case "=":
				int order = Double.compare(argument(form, 1, context).floatValue(context),
					argument(form, 2, context).floatValue(context));
				boolean holds = name.equals("<") ? order < 0 : name.equals(">") ? order > 0
					: name.equals(">=") ? order >= 0 : order == 0;
				return holds ? TRUE : FALSE;
			// Any other function, such as bind, assert, retract or if, throws here, though Jess
			// defines them all.
			default:
				throw new JessException("Undefined function " + name + form.where);
		}
	}

	private Value argument(Form form, int index, Context context) throws JessException
	{
		if (index >= form.size()) throw new JessException(form.head() + ": missing argument" + form.where);
		return evaluate(form.get(index), context);
	}

	// (defrule name ["comment"] pattern... => action...)
	private void defrule(Form form) throws JessException
	{
		Rule rule = new Rule();
		int arrow = form.indexOf(new Value("=>", RU.ATOM));
		if (arrow < 2) throw new JessException("defrule: no name or no =>" + form.where);
		for (Object pattern : form.subList(2, arrow))
		{
			if (pattern instanceof Value && ((Value)pattern).type() == RU.STRING) continue;
			if (!(pattern instanceof Form) || !isPattern((Form)pattern))
				throw new JessException("defrule: bad pattern " + pattern + form.where);
			rule.patterns.add((Form)pattern);
		}
		rule.actions = form.subList(arrow + 1, form.size());
		rules.add(rule);
	}

	// A test of one expression, an ordered pattern of constants and variables, or a pattern of
	// (slot constraint) pairs for a deftemplate's slots.
	private boolean isPattern(Form pattern)
	{
		String[] slots = templates.get(pattern.head());
		if (pattern.isEmpty() || pattern.head().equals("test")) return pattern.size() == 2;
		for (Object element : pattern.subList(1, pattern.size()))
			if (slots == null ? !(element instanceof Value) : !(element instanceof Form && ((Form)element).size() == 2
				&& ((Form)element).get(1) instanceof Value && Arrays.asList(slots).contains(((Form)element).head())))
				return false;
		return true;
	}

	// Parses Jess text into its expressions: a Value for each atom, number or string, a Form for each
	// parenthesized list.
	private static List<Object> parse(String text, String source) throws JessException
	{
		Form top = new Form(source);
		Deque<Form> open = new ArrayDeque<Form>();
		open.push(top);
		int line = 1;
		for (int i = 0; i < text.length();)
		{
			char c = text.charAt(i);
			String where = " at line " + line + " of " + source;
			int end = i + 1;
			if (c == '\n') line++;
			if (c == ';')
				while (end < text.length() && text.charAt(end) != '\n') end++;
			else if (c == '(')
				open.push(new Form(where));
			else if (c == ')')
			{
				if (open.size() == 1) throw new JessException("Unexpected )" + where);
				Form closed = open.pop();
				open.peek().add(closed);
			}
			else if (c == '"')
			{
				StringBuilder string = new StringBuilder();
				for (; end < text.length() && text.charAt(end) != '"'; end++)
				{
					if (text.charAt(end) == '\\' && end + 1 < text.length()) end++;
					if (text.charAt(end) == '\n') line++;
					string.append(text.charAt(end));
				}
				if (end++ == text.length()) throw new JessException("Unterminated string" + where);
				open.peek().add(new Value(string.toString(), RU.STRING));
			}
			else if (!Character.isWhitespace(c))
			{
				while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && "();\"".indexOf(text.charAt(end)) < 0)
					end++;
				String token = text.substring(i, end);
				if (token.matches("[-+]?\\d+"))
					open.peek().add(new Value(Integer.parseInt(token), RU.INTEGER));
				else if (token.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
					open.peek().add(new Value(Double.parseDouble(token), RU.FLOAT));
				else
					open.peek().add(new Value(token, RU.ATOM));
			}
			i = end;
		}
		if (open.size() > 1) throw new JessException("Missing ) for the list opened" + open.peek().where);
		return top;
	}
}
