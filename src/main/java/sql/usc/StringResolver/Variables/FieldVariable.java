package sql.usc.StringResolver.Variables;

import soot.Value;

/**
 * A field reference, named by its Jimple text and held as an ObjectVariable is.
 */
public class FieldVariable extends ObjectVariable {
	public FieldVariable(Value v) {
		// Named by the Jimple text, so one field read through different bases gives different
		// names.
		name = v.toString();
	}
}
