package sql.usc.StringResolver.Variables;

import dk.brics.automaton.Automaton;

import java.util.Set;

import sql.usc.StringResolver.ExtendedOperation;
import sql.usc.StringResolver.Variable;

/**
 * A string, char or StringBuilder: its value is an automaton of the strings it may hold. A new one
 * holds any string (unknown).
 */
public class StringVariable implements Variable {

	Automaton value = Automaton.makeAnyString();
	String name;	//the name of variable

	/**
	 * Same name and the same language.
	 */
	public boolean SameValue(Variable v) {
		if (!this.equals(v))
			return false;
		// v's class is not checked: any Variable with this name and the same language counts.
		return value.equals(v.StringValue());
	}

	public Variable clone() {
		StringVariable v = new StringVariable();
		// A copy of the automaton, so the two share no states.
		v.value = value.clone();
		v.name = name;
		return v;
	}

	public Automaton StringValue() {
		return value;
	}

	public void setAuto(Automaton a) {
		value = a;
	}

	/**
	 * The name, "string" and its strings, or the automaton where the language is infinite.
	 */
	public String toString() {
		return name + " string " + (value.isFinite() ? value.getFiniteStrings() : value);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object obj) {
		return (obj instanceof Variable) && name.equals(((Variable) obj).getName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addvalue(Variable v) {
		// chars are StringVariables too, so a char and a string join.
		if (v instanceof StringVariable)
			value = value.union(v.StringValue());
		else
			throw new Error("wrong type");
	}

	/**
	 * The finite strings it may hold; null where the language is infinite.
	 */
	public Set getvalue() {
		return value.getFiniteStrings();
	}

	/**
	 * The empty string alone, as new String() and new StringBuilder() give.
	 */
	public void cleanvalue() {
		value = Automaton.makeEmptyString();
	}

	public void AddConst(Object o) {
		// A union: on a new variable this stays any string, so makeEmpty comes first to hold the
		// constant alone.
		value = value.union(Automaton.makeString((String) o));
	}

	public void Concatenate(Variable v) {
		// v is read before the assignment, so concatenating with a clone of itself turns a into
		// aa.
		value = value.concatenate(v.StringValue());
	}

	public void Replace(Variable pattern, Variable replacement) {
		value = ExtendedOperation.replace(value, pattern.StringValue(), replacement.StringValue());
	}

	/**
	 * Holds both the old and the new value.
	 */
	public void WidenWith(StringVariable old) {
		value = value.union(old.StringValue());
	}

	/**
	 * No string at all.
	 */
	public void makeEmpty() {
		// The empty language, unlike cleanvalue's empty string.
		value = Automaton.makeEmpty();
	}

	public void makeUniverse() {
		value = Automaton.makeAnyString();
	}

	public void MakeAllString() {
		makeUniverse();
	}
}
