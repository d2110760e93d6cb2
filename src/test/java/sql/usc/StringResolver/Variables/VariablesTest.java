/*
 * Checks the value rules of the variable classes: how the unknown marker collapses number sets,
 * how booleans print, the difference between an empty-string language and an empty language, and
 * that addvalue refuses a variable of another class.
 */
package sql.usc.StringResolver.Variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.util.Set;

import org.junit.Test;

import sql.usc.StringResolver.MyConstant;
import sql.usc.StringResolver.Variable;

public class VariablesTest {

	@Test
	public void unknownCollapsesTheSet() {
		IntegerVariable i = new IntegerVariable();
		i.AddConst(3L);
		IntegerVariable unknown = new IntegerVariable();
		unknown.makeUniverse();
		// Merging an unknown into {3} leaves the unknown marker alone, and the string form becomes
		// any integer.
		i.addvalue(unknown);
		assertEquals(Set.of(MyConstant.UNKNOWN_INT), i.getvalue());
		assertEquals(new RegExp("-?[0-9]+").toAutomaton(), i.StringValue());

		DoubleVariable d = new DoubleVariable();
		d.AddConst(1.5);
		assertEquals(Set.of("1.5"), d.StringValue().getFiniteStrings());
		d.AddConst(MyConstant.UNKNOWN_DOUBLE);
		assertEquals(Set.of(MyConstant.UNKNOWN_DOUBLE), d.getvalue());
		// Once unknown, the double accepts any decimal in Java's printed form, an exponent
		// included.
		assertTrue(d.StringValue().run("-2.0E10"));

		BooleanVariable b = new BooleanVariable();
		b.AddConst(0L);
		assertEquals(Set.of("false"), b.StringValue().getFiniteStrings());
		// For a boolean the unknown marker gives both true and false, even beside a known false.
		b.AddConst(MyConstant.UNKNOWN_INT);
		assertEquals(Set.of("true", "false"), b.StringValue().getFiniteStrings());
	}

	@Test
	public void cleanvalueIsTheEmptyStringAndMakeEmptyNoString() {
		StringVariable s = new StringVariable();
		assertEquals(Automaton.makeAnyString(), s.StringValue());
		// cleanvalue gives the language holding only the empty string, while makeEmpty gives no
		// string at all.
		s.cleanvalue();
		assertEquals(Set.of(""), s.getvalue());
		s.makeEmpty();
		assertTrue(s.StringValue().isEmpty());
		s.AddConst("a");
		// The clone is taken before the concatenation changes s, so a followed by a gives aa.
		s.Concatenate(s.clone());
		assertEquals(Set.of("aa"), s.getvalue());
	}

	@Test
	public void addvalueOfAnotherClassThrows() {
		// Each pair mixes two classes, and every receiver rejects the other with an Error whose
		// message is "wrong type".
		Variable[][] pairs = { { new StringVariable(), new IntegerVariable() },
				{ new DoubleVariable(), new IntegerVariable() }, { new ObjectVariable(), new StringVariable() } };
		for (Variable[] pair : pairs) {
			try {
				pair[0].addvalue(pair[1]);
				fail(pair[0].getClass() + " took a " + pair[1].getClass());
			} catch (Error e) {
				assertEquals("wrong type", e.getMessage());
			}
		}
	}
}
