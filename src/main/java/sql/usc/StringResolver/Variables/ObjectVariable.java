package sql.usc.StringResolver.Variables;

import dk.brics.automaton.Automaton;

import java.util.HashSet;
import java.util.Set;

import sql.usc.StringResolver.Variable;

/**
 * An object whose printed form is unknown: it holds the constants it is given, and any string
 * stands for it. An empty set is top, as in IntegerVariable.
 */
public class ObjectVariable implements Variable, Cloneable {

	Set<Object> value = new HashSet<Object>();	//store constants
	String name;	//the name of variable

	public boolean SameValue(Variable v) {
		if (!this.equals(v))
			return false;
		return value.equals(v.getvalue());
	}

	/**
	 * The copy keeps the class, so FieldVariable and ArrayVariable clone as themselves.
	 */
	public Variable clone() {
		try {
			// super.clone keeps the runtime class and the name; only the set is made anew, so the
			// two do not share it.
			ObjectVariable v = (ObjectVariable) super.clone();
			v.value = new HashSet<Object>(value);
			return v;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	public Automaton StringValue() {
		// Any string, whatever constants are held.
		return Automaton.makeAnyString();
	}

	public String toString() {
		return name + " object " + value;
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
		// FieldVariable and ArrayVariable pass, as they extend this class.
		if (v instanceof ObjectVariable)
			this.value.addAll(v.getvalue());
		else
			throw new Error("wrong type");
	}

	public Set getvalue() {
		return value;
	}

	public void cleanvalue() {
		value = new HashSet<Object>();
	}

	public void AddConst(Object o) {
		value.add(o);
	}

	public void makeEmpty() {
		value = new HashSet<Object>();
	}

	public void makeUniverse() {
		// The same as makeEmpty: the empty set already stands for top.
		value = new HashSet<Object>();
	}
}
