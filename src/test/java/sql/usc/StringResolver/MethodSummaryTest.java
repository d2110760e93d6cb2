/*
 * Each test loads one method of the fixture class through Example.load and builds a MethodSummary
 * for it. Results are read either through Example.returned, with the given strings bound to the
 * String parameters, or by querying the definitions directly. Soot's Scene and options are global,
 * so each load sets them again with the test output directory as the class path.
 */
package sql.usc.StringResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dk.brics.automaton.Automaton;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import soot.Scene;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.ReturnStmt;
import sql.usc.StringResolver.Variables.IntegerVariable;
import sql.usc.StringResolver.Variables.StringVariable;
import wam.configuration.ConfMainMethod;
import wam.configuration.exceptions.WAMConfigurationException;

/**
 * Runs the summary on fixture.Queries, compiled with the tests, as the Example joins it.
 */
public class MethodSummaryTest {

	static SootMethod load(String classname, String subsig) throws WAMConfigurationException {
		ConfMainMethod conf = new ConfMainMethod();
		conf.classname = classname;
		conf.subsig = subsig;
		// The class path is the test output directory, so the fixture must be compiled before
		// these tests run.
		return Example.load("target/test-classes", conf);
	}

	static MethodSummary summary(String subsig) throws WAMConfigurationException {
		return new MethodSummary(load("fixture.Queries", subsig));
	}

	/**
	 * The finite strings of every returned definition are pooled into one set, so which return a
	 * string came from is lost.
	 */
	static Set<String> returned(MethodSummary summary, String... strings) {
		Set<String> result = new HashSet<String>();
		Variable[] values = Example.arguments(summary.sootmethod, strings);
		for (Variable v : Example.returned(summary, values).values())
			result.addAll(v.getvalue());
		return result;
	}

	@Test
	public void summaryModelsStringsAndJoins() throws Exception {
		MethodSummary pick = summary("java.lang.String pick(java.lang.String,boolean)");
		// Only the String parameter takes "name"; the boolean keeps its default variable, so both
		// order-by results reach the returns.
		assertEquals(Set.of("order by name", "order by id"), returned(pick, "name"));
		assertEquals(Set.of("a_b_c"), returned(summary("java.lang.String clean()")));
		assertEquals(Set.of("select users"), returned(summary("java.lang.String sized(java.lang.String)"), "users"));
		// The copy in the loop reads the constant assigned later in its body, on the pass after.
		assertEquals(Set.of("where", "and"), returned(summary("java.lang.String separator(int)")));
		// A field read, an array element and a call that is not modelled are any string.
		MethodSummary others = summary("java.lang.String others(java.lang.String[])");
		// Pinning the count at three makes any further string definition in others fail the test.
		int strings = 0;
		for (Definition def : others.getAllDefinitions())
			if (others.QueryValue(def) instanceof StringVariable) {
				assertEquals(Automaton.makeAnyString(), others.QueryValue(def).StringValue());
				strings++;
			}
		assertEquals(3, strings);
	}

	@Test
	public void queries() throws Exception {
		MethodSummary find = summary("java.lang.String find(java.lang.String)");
		assertEquals("find", find.getMethodname());
		assertEquals("<fixture.Queries: java.lang.String find(java.lang.String)>", find.getSig());
		// find has one tail, its return, so index 0 is that return statement.
		Unit tail = find.getCFG().getTails().get(0);
		Set<Definition> reaching = find.SearchSameValue(find.QueryInset(tail), ((ReturnStmt) tail).getOp());
		assertEquals(1, reaching.size());
		// A return defines nothing, so the set going in and the set coming out match.
		assertEquals(find.QueryInset(tail), find.QueryOUTset(tail));
		Definition def = reaching.iterator().next();
		assertTrue(find.getAllDefinitions().contains(def));
		// Before binding, the parameter shows up as the placeholder text inside the query.
		assertEquals(Set.of("select * from ûparameter0û"), find.QueryValue(def).getvalue());
		// QueryValue keeps each definition's variable name.
		for (Definition d : find.getAllDefinitions())
			assertEquals(d.v.getName(), find.QueryValue(d).getName());
	}

	@Test
	public void bindQueryReplacesThePlaceholderForEachCall() throws Exception {
		MethodSummary find = summary("java.lang.String find(java.lang.String)");
		assertEquals(Set.of("select * from users"), returned(find, "users"));
		assertEquals(Set.of("select * from orders"), returned(find, "orders"));
		// A fresh StringVariable holds any string and is bound here only to fetch the returned
		// definition for the error checks below.
		Definition def = Example.returned(find, new Variable[] { new StringVariable() }).keySet().iterator().next();
		try {
			// Zero arguments against one parameter must fail on the count before any type check.
			find.BindQuery(def, new Variable[0]);
			fail();
		} catch (Error e) {
			assertEquals("the number of parameter dose not match", e.getMessage());
		}
		try {
			// An IntegerVariable in a String slot fails the type check; both failures are
			// java.lang.Error with the messages as written.
			find.BindQuery(def, new Variable[] { new IntegerVariable() });
			fail();
		} catch (Error e) {
			assertEquals("the parameter 0 does not match String or Char", e.getMessage());
		}
	}

	@Test
	public void dependsRunsOverEveryMethod() throws Exception {
		// Loading find brings the whole fixture class into the Scene, so each of its methods can
		// be summarized; the test passes if no depends call throws.
		load("fixture.Queries", "java.lang.String find(java.lang.String)");
		for (SootMethod m : Scene.v().getSootClass("fixture.Queries").getMethods())
			new MethodSummary(m).depends();
	}

	@Test
	public void missingClassOrMethodIsAConfigurationError() {
		// One missing class and one missing method of an existing class; in both cases the cause's
		// message is expected to name the class.
		String[][] missing = { { "fixture.Missing", "void run()" }, { "fixture.Queries", "void run()" } };
		for (String[] m : missing) {
			try {
				load(m[0], m[1]);
				fail(m[0]);
			} catch (WAMConfigurationException e) {
				assertTrue(e.getCause().getMessage().contains(m[0]));
			}
		}
	}
}
