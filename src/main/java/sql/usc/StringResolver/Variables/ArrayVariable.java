package sql.usc.StringResolver.Variables;

import soot.Value;

/**
 * An array element or an array local, named by its Jimple text and held as an ObjectVariable is.
 */
public class ArrayVariable extends ObjectVariable {
	public ArrayVariable(Value v) {
		// Named by the whole Jimple text, so two element references written differently are
		// different variables.
		name = v.toString();
	}
}
