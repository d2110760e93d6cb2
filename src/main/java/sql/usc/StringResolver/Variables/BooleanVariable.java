package sql.usc.StringResolver.Variables;

import dk.brics.automaton.Automaton;

import sql.usc.StringResolver.Variable;

/**
 * A boolean held as IntegerVariable holds longs: 0 is false, any other value true, and
 * Long.MIN_VALUE unknown.
 */
public class BooleanVariable extends IntegerVariable {

	public Variable clone() {
		BooleanVariable v = new BooleanVariable();
		v.value.addAll(value);
		v.name = name;
		return v;
	}

	public Automaton StringValue() {
		Automaton result = Automaton.makeEmpty();
		if (value.size() == 0 || value.contains(Long.MIN_VALUE))	//TOP or unknown
			return Automaton.makeString("true").union(Automaton.makeString("false"));
		for (Long v : value)
			result = result.union(Automaton.makeString(v == 0 ? "false" : "true"));
		return result;
	}

	public String toString() {
		return name + " boolean " + value;
	}
}
