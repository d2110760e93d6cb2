package sql.usc.StringResolver;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.State;
import dk.brics.automaton.StatePair;
import dk.brics.automaton.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Operations on automata that the automaton package does not have.
 */
public class ExtendedOperation {

	/**
	 * Every string of a with each occurrence of a word of pattern replaced by a word of replacement;
	 * strings with no occurrence stay. A string of a is cut as x0 p1 x1 ... pn xn, where each pi is
	 * a pattern word and no xi holds one, and gives x0 r1 x1 ... rn xn for every choice of
	 * replacement words ri. Where occurrences overlap, every such cut is kept. The empty word of
	 * pattern matches nothing. None of the arguments is changed.
	 */
	public static Automaton replace(Automaton a, Automaton pattern, Automaton replacement) {
		// Without this the empty word would match between every two chars; with no other word
		// left, a comes back as a copy.
		Automaton words = pattern.minus(Automaton.makeEmptyString());
		if (words.isEmpty())
			return a.clone();
		// A DFA that accepts as soon as a pattern word has been read: a copied piece never gets there.
		Automaton ends = Automaton.makeAnyString().concatenate(words);
		// Minimized, ends is deterministic, so each copied state tracks exactly one state of ends.
		ends.minimize();
		// The state where nothing of a pattern word has been read; matching restarts here after
		// each replacement.
		State fresh = ends.getInitialState();

		Map<List<State>, State> copies = new HashMap<List<State>, State>();	// (state of a, state of ends)
		Map<State, State> entries = new HashMap<State, State>();	// state of a -> copy of replacement
		List<StatePair> epsilons = new ArrayList<StatePair>();
		LinkedList<List<State>> work = new LinkedList<List<State>>();
		Automaton result = new Automaton();
		// Read through a clone, so a is never changed.
		result.setInitialState(copy(a.clone().getInitialState(), fresh, copies, work));
		while (!work.isEmpty()) {
			List<State> key = work.removeFirst();
			State q = key.get(0), s = copies.get(key);
			// A copy accepts where its state of a does: a string ending after its last occurrence
			// keeps its tail.
			s.setAccept(q.isAccept());
			for (Transition t : q.getTransitions())
				for (Transition u : key.get(1).getTransitions()) {
					char min = (char) Math.max(t.getMin(), u.getMin());
					char max = (char) Math.min(t.getMax(), u.getMax());
					// Steps into an accepting state of ends are dropped, so copied text never
					// holds a whole pattern word; such words pass only through a replacement.
					if (min <= max && !u.getDest().isAccept())
						s.addTransition(new Transition(min, max, copy(t.getDest(), u.getDest(), copies, work)));
				}
			// One copy of replacement per state of a, shared by every state of ends paired with q,
			// since what follows depends only on q.
			if (!entries.containsKey(q)) {
				// A word of pattern read from q is left out, and a word of replacement is put in.
				Automaton r = replacement.clone();
				Set<State> after = afterWord(q, words);
				for (State f : r.getAcceptStates()) {
					f.setAccept(false);
					// After the replacement, ends starts again from fresh.
					for (State next : after)
						epsilons.add(new StatePair(f, copy(next, fresh, copies, work)));
				}
				entries.put(q, r.getInitialState());
			}
			// Any copy may begin a replacement, whatever part of a pattern word it has already
			// read.
			epsilons.add(new StatePair(s, entries.get(q)));
		}
		result.addEpsilons(epsilons);
		result.setDeterministic(false);
		result.minimize();
		return result;
	}

	private static State copy(State q, State d, Map<List<State>, State> copies, LinkedList<List<State>> work) {
		// Each pair of (state of a, state of ends) gets one copy and is queued once.
		List<State> key = List.of(q, d);
		State s = copies.get(key);
		if (s == null) {
			s = new State();
			copies.put(key, s);
			work.add(key);
		}
		return s;
	}

	/**
	 * The states of a's automaton that a word of words leads to from q.
	 */
	private static Set<State> afterWord(State q, Automaton words) {
		Set<State> after = new HashSet<State>();
		Set<List<State>> seen = new HashSet<List<State>>();
		LinkedList<List<State>> work = new LinkedList<List<State>>();
		// a and words are walked in step; every pair is tried, so words need not be deterministic.
		// For a = aaa and words = aa, from the start this gives the state after two a's.
		work.add(List.of(q, words.getInitialState()));
		while (!work.isEmpty()) {
			List<State> key = work.removeFirst();
			// Stops where cycles in a and words would bring back a pair.
			if (!seen.add(key))
				continue;
			if (key.get(1).isAccept())
				after.add(key.get(0));
			for (Transition t : key.get(0).getTransitions())
				for (Transition u : key.get(1).getTransitions())
					if (Math.max(t.getMin(), u.getMin()) <= Math.min(t.getMax(), u.getMax()))
						work.add(List.of(t.getDest(), u.getDest()));
		}
		return after;
	}

	/**
	 * Prints the extended operations at work on small automata, each input with its result.
	 */
	public static void print() {
		Automaton tables = Automaton.makeString("users").union(Automaton.makeString("orders"));
		printReplace("select * from ûparameter0û", Automaton.makeString("select * from ûparameter0û"),
				"ûparameter0û", tables);
		// The result x(acd)* is infinite, so it prints as an automaton.
		printReplace("x(ab)*", new RegExp("x(ab)*").toAutomaton(), "b", Automaton.makeString("cd"));
		// No occurrence, so the result holds the input string alone.
		printReplace("select * from t", Automaton.makeString("select * from t"), "ûparameter0û", tables);
	}

	private static void printReplace(String input, Automaton a, String pattern, Automaton replacement) {
		Automaton result = replace(a, Automaton.makeString(pattern), replacement);
		System.out.println("replace in " + input + " each " + pattern + " by " + strings(replacement) + ":");
		System.out.println(strings(result));
	}

	private static Object strings(Automaton a) {
		// getFiniteStrings gives null for an infinite language; the TreeSet sorts, so orders
		// prints before users.
		return a.isFinite() ? new TreeSet<String>(a.getFiniteStrings()) : a;
	}
}
