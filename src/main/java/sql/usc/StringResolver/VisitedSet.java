/*
 * Wraps a set of automaton states as a hash key, equal by contents and by the size taken at
 * construction; the set is held by reference, not copied.
 */
package sql.usc.StringResolver;

import dk.brics.automaton.State;

import java.util.HashSet;
import java.util.Set;

class VisitedSet{
	int num=0;
	Set<State> set=new HashSet<State>();
	public VisitedSet(Set<State> set){
		num=set.size();
		this.set=set;
	}
	@Override
	public int hashCode(){
		return 31*set.hashCode()+num;
	}
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof VisitedSet))
			return false;
		VisitedSet v=(VisitedSet)obj;
		if(v.num==num && v.set.equals(set))
			return true;
		else
			return false;
	}
}
