package sql.usc.StringResolver.Variables;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.util.HashSet;
import java.util.Set;

import sql.usc.StringResolver.MyConstant;
import sql.usc.StringResolver.Variable;

/**
 * A set of doubles. An empty set is top, and the unknown marker MyConstant.UNKNOWN_DOUBLE
 * collapses the set to itself alone, as Long.MIN_VALUE does in IntegerVariable.
 */
public class DoubleVariable implements Variable {

	Set<Double> value = new HashSet<Double>();	//store constants
	String name;	//the name of variable

	public boolean SameValue(Variable v) {
		if (!this.equals(v))
			return false;
		return value.equals(v.getvalue());
	}

	public Variable clone() {
		DoubleVariable v = new DoubleVariable();
		// A new set, so the clone and this do not share one.
		v.value = new HashSet<Double>(value);
		v.name = name;
		return v;
	}

	public Automaton StringValue() {
		// Any decimal number as Java prints a double.
		Automaton decimals = new RegExp("-?[0-9]+\\.[0-9]+(E-?[0-9]+)?").toAutomaton();
		if (value.size() == 0 || value.contains(MyConstant.UNKNOWN_DOUBLE))
			return decimals;
		Automaton result = Automaton.makeEmpty();
		for (Double v : value)
			result = result.union(Automaton.makeString(v.toString()));
		return result;
	}

	public String toString() {
		return name + " double " + value;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object obj) {
		// By name only, across classes: any Variable of the same name is equal.
		return (obj instanceof Variable) && name.equals(((Variable) obj).getName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addvalue(Variable v) {
		if (v instanceof DoubleVariable) {
			this.value.addAll(v.getvalue());
			collapse();
		} else
			throw new Error("wrong type");
	}

	/**
	 * Once unknown is present, the value collapses to unknown only.
	 */
	private void collapse() {
		if (value.contains(MyConstant.UNKNOWN_DOUBLE)) {
			// A fresh set with the marker alone: {1.5, unknown} becomes {unknown}.
			value = new HashSet<Double>();
			value.add(MyConstant.UNKNOWN_DOUBLE);
		}
	}

	public Set getvalue() {
		return value;
	}

	public void cleanvalue() {
		// An empty set is top, so this means any double, not none.
		value = new HashSet<Double>();
	}

	public void AddConst(Object o) {
		value.add((Double) o);
		collapse();
	}

	public void makeEmpty() {
		value = new HashSet<Double>();
	}

	public void makeUniverse() {
		// Universe is the marker, not the empty set, so addvalue carries it into a set of
		// constants and collapses that.
		AddConst(MyConstant.UNKNOWN_DOUBLE);
	}
}
