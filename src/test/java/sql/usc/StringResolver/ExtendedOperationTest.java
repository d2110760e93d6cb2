/*
 * Checks ExtendedOperation.replace on a finite language, on infinite languages and on overlapping
 * matches, and checks that the testmain entry point prints the replaced table names.
 */
package sql.usc.StringResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.Test;

public class ExtendedOperationTest {
	static final Automaton TABLES = Automaton.makeString("users").union(Automaton.makeString("orders"));

	@Test
	public void replaceInFiniteLanguageKeepsStringsWithNoOccurrence() {
		Automaton a = Automaton.makeString("select * from ûparameter0û").union(Automaton.makeString("select 1"));
		Automaton pattern = Automaton.makeString("ûparameter0û");
		// The clone lets the test confirm afterwards that replace left its input automaton
		// unchanged.
		Automaton before = a.clone();
		Automaton result = ExtendedOperation.replace(a, pattern, TABLES);
		// "select 1" holds no placeholder, so it survives as it is beside the two substituted
		// queries.
		assertEquals(Set.of("select * from users", "select * from orders", "select 1"), result.getFiniteStrings());
		assertEquals(before, a);
		assertEquals(Set.of("ûparameter0û"), pattern.getFiniteStrings());
	}

	@Test
	public void replaceInInfiniteLanguage() {
		Automaton any = Automaton.makeAnyString();
		// Over all strings, every x is cut out and y put in, which leaves exactly the strings
		// without an x.
		assertEquals(new RegExp("[^x]*").toAutomaton(),
				ExtendedOperation.replace(any, Automaton.makeString("x"), Automaton.makeString("y")));
		// Each ab becomes acd, and the check is equality of minimized automata, not of string
		// sets.
		assertEquals(new RegExp("s(acd)*").toAutomaton(),
				ExtendedOperation.replace(new RegExp("s(ab)*").toAutomaton(), Automaton.makeString("b"),
						Automaton.makeString("cd")));
	}

	@Test
	public void overlappingOccurrencesGiveEveryWayOfReplacing() {
		// aaa has two cuts around aa, starting at offset 0 and at offset 1, so both Ra and aR come
		// out.
		Automaton result = ExtendedOperation.replace(Automaton.makeString("aaa"), Automaton.makeString("aa"),
				Automaton.makeString("R"));
		assertEquals(Set.of("Ra", "aR"), result.getFiniteStrings());
	}

	@Test
	public void testmainPrintsReplaceAtWork() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is restored in finally so that a failing run does not leave later tests
		// printing into the buffer.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			testmain.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The expected text is the two table names in sorted order, as a sorted set prints them.
		assertTrue(out.toString("UTF-8").contains("[select * from orders, select * from users]"));
	}
}
