package sql.usc.StringResolver;

import java.util.LinkedHashMap;
import java.util.Map;

import soot.Body;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.ReturnStmt;
import soot.options.Options;

import sql.usc.StringResolver.Variables.StringVariable;
import sql.usc.StringResolver.Variables.VariableOperation;
import wam.configuration.ConfMainMethod;
import wam.configuration.exceptions.WAMConfigurationException;

/**
 * Summarizes one method of a compiled class and prints the strings that reach its returns.
 * Arguments: a class path, a class name, a method subsignature as Soot writes it, then the values
 * of the method's String parameters in order.
 */
public class Example {

	public static void main(String[] argv) {
		// Class path, class name and subsignature are required; usage errors exit with 2,
		// configuration errors with 1.
		if (argv.length < 3) {
			System.err.println("usage: Example <class path> <class name> <method subsignature> [string argument]...");
			System.exit(2);
		}
		ConfMainMethod conf = new ConfMainMethod();
		conf.classname = argv[1];
		conf.subsig = argv[2];
		try {
			SootMethod method = load(argv[0], conf);
			MethodSummary summary = new MethodSummary(method);
			summary.display();
			// Everything after the third argument is a string value; with exactly three, no
			// parameter is bound and each StringVariable one holds any string.
			String[] strings = new String[argv.length - 3];
			System.arraycopy(argv, 3, strings, 0, strings.length);
			for (Variable v : returned(summary, arguments(method, strings)).values())
				System.out.println("returns " + v);
		} catch (WAMConfigurationException e) {
			// load wraps each RuntimeException, so the cause carries Soot's message.
			System.err.println("configuration error: " + e.getCause().getMessage());
			System.exit(1);
		}
	}

	/**
	 * Sets Soot up with the class path and the JDK's classes, phantom references allowed and line
	 * numbers kept, and loads the method that conf names.
	 */
	public static SootMethod load(String classpath, ConfMainMethod conf) throws WAMConfigurationException {
		Options.v().set_soot_classpath(classpath);
		// Adds the default class path after the given one, so java.lang classes still resolve.
		Options.v().set_prepend_classpath(true);
		Options.v().set_allow_phantom_refs(true);
		Options.v().set_keep_line_number(true);
		try {
			SootClass c = Scene.v().loadClassAndSupport(conf.classname);
			// With phantom references allowed, a missing class loads as phantom instead of
			// failing; this turns it into an error that names the class.
			if (c.isPhantom())
				throw new RuntimeException("class " + conf.classname + " not found in " + classpath);
			c.setApplicationClass();
			Scene.v().loadNecessaryClasses();
			return c.getMethod(conf.subsig);
		} catch (RuntimeException e) {
			throw new WAMConfigurationException(e);
		}
	}

	/**
	 * A variable for each parameter, of its class: each String one holds the next given value, or
	 * any string where none is left.
	 */
	public static Variable[] arguments(SootMethod method, String[] strings) {
		Body body = method.retrieveActiveBody();
		Variable[] values = new Variable[method.getParameterCount()];
		int next = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = VariableOperation.LocalVariablefromValue(body.getParameterLocal(i));
			// char and StringBuilder parameters are StringVariables too, so they also take the
			// next value.
			if (values[i] instanceof StringVariable && next < strings.length) {
				// A new StringVariable holds any string and AddConst only adds by union, so it is
				// emptied first.
				values[i].makeEmpty();
				values[i].AddConst(strings[next++]);
			}
		}
		return values;
	}

	/**
	 * Each definition that reaches a return statement, with the arguments bound.
	 */
	public static Map<Definition, Variable> returned(MethodSummary summary, Variable[] values) {
		// Keeps insertion order, so returns print in the order tails and definitions are met; a
		// definition reached from two returns is put twice and keeps the last binding.
		Map<Definition, Variable> result = new LinkedHashMap<Definition, Variable>();
		for (Unit tail : summary.getCFG().getTails())
			if (tail instanceof ReturnStmt)
				for (Definition def : summary.SearchSameValue(summary.QueryInset(tail), ((ReturnStmt) tail).getOp()))
					result.put(def, summary.BindQuery(def, values));
		return result;
	}
}
