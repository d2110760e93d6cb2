/*
 * Tracks the possible long constants of a named variable. An empty set is treated as top, and
 * Long.MIN_VALUE marks an unknown value that absorbs all others. AddConst and addvalue shrink the
 * set to just that marker once it appears. StringValue turns the set into an automaton of decimal
 * strings, falling back to all signed digit strings for top or unknown.
 */
package sql.usc.StringResolver.Variables;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.util.HashSet;
import java.util.Set;

import sql.usc.StringResolver.Variable;

public class IntegerVariable implements Variable{
	
	Set<Long> value=new HashSet<Long>();	//store constants
	String name;	//the name of variable
	
	/**
	 * Identity is by name only, so two variables with the same name but different constant sets
	 * are equal yet not SameValue.
	 */
	public boolean SameValue(Variable v){
		if(!this.equals(v))
			return false;
		return value.equals(v.getvalue());
	}
	public Variable clone(){
		IntegerVariable v=new IntegerVariable();
		v.value=new HashSet<Long>();
		for(Long l:value)
			v.value.add(l);
		v.name=name;
		return v;
	}
	
	public Automaton StringValue(){
		RegExp exp = new RegExp("-?[0-9]+");
		Automaton digits = exp.toAutomaton();
		if(value.size()==0)	//TOP value
			return digits;
		Automaton result=Automaton.makeEmpty();
		for(Long v:value){
			if(v==Long.MIN_VALUE)
				return digits;
			// For example, values {3, -12} give an automaton accepting exactly "3" and "-12".
			result=result.union(Automaton.makeString(v.toString()));
		}
		return result;
	}
	
	public String toString(){	//print infomation
		return name+ " integer"+" "+value;
	}
	
	public int hashCode(){	//get hashcode
		return name.hashCode();
	}

	/**
	 * return if same variable.
	 */
	public boolean equals(Object obj){	//check if equal
		// Any Variable type is accepted, so a variable of another type with the same name compares
		// equal.
		if(!(obj instanceof Variable))
			return false;
		Variable v=(Variable)obj;
		if(name.equals(v.getName()))
			return true;
		return false;
	}
	
	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return name;
	}
	
	/**
	 * You can only add same-type var together
	 * @param v
	 */
	public void addvalue(Variable v){
		if(v instanceof IntegerVariable){
			this.value.addAll(v.getvalue());
			//once unknown is present, the value collapses to unknown only
			if(value.contains(Long.MIN_VALUE)){
				value=new HashSet<Long>();
				value.add(Long.MIN_VALUE);
			}
				
		}else
			throw new Error("wrong type");
	}
	
	public Set getvalue(){
		return value;
	}
	
	public void cleanvalue(){
		value=new HashSet<Long>();
	}
	
	public void AddConst(Object o){
		value.add((Long)o);
		if(value.contains(Long.MIN_VALUE)){
			value=new HashSet<Long>();
			value.add(Long.MIN_VALUE);
		}
	}
	public void makeEmpty(){
		value=new HashSet<Long>();
	}
	public void makeUniverse(){
		AddConst(Long.MIN_VALUE);
	}
}
