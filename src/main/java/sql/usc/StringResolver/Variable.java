package sql.usc.StringResolver;

import dk.brics.automaton.Automaton;

import java.util.Set;

/**
 * The purpose of a Var is to describe different types of Value
 * a variable is in fact a variable name and its current values
 */
public interface Variable {
	
	/**
	 * The name is the identity: implementations compare and hash by it alone.
	 */
	public abstract void setName(String name);
	public abstract String getName();
	/**
	 * You can only add same-type var together
	 * @param v
	 */
	public abstract void addvalue(Variable v);
	public abstract int hashCode();
	public abstract String toString();
	public abstract boolean equals(Object obj);
	/**
	 * Returns an automaton over every string the variable's possible values can print as.
	 */
	public abstract Automaton StringValue();
	/**
	 * return a Collection of all possible values
	 */
	public abstract Set getvalue();
	
	/**
	 * cleanthe value, become Top
	 */
	public abstract void cleanvalue();
	/**
	 * add a Constant to variable
	 * @param value
	 */
	public abstract void AddConst(Object value);
	public abstract Variable clone();
	/**
	 * Unlike equals, this also requires equal value sets.
	 */
	public abstract boolean SameValue(Variable v);
	public abstract void makeEmpty();
	public abstract void makeUniverse();
}
