package sql.usc.StringResolver;

import soot.Local;
import soot.Value;
import soot.jimple.ArrayRef;
import soot.jimple.FieldRef;
import soot.tagkit.LineNumberTag;

import sql.usc.StringResolver.Variables.ArrayVariable;
import sql.usc.StringResolver.Variables.FieldVariable;
import sql.usc.StringResolver.Variables.VariableOperation;

/**
 * One definition of a variable at one statement, told apart by the variable, the bytecode offset
 * and the source line (-1 where a unit has no tag). leaf and opcode are set by the value passes
 * while the definition sits in hash sets, so they take no part in equals and hashCode.
 */
public class Definition {
	public Variable v;
	public boolean leaf = false;
	public int opcode;
	private int offset;
	private int line;

	private Definition(Variable v, int offset, int line) {
		this.v = v;
		this.offset = offset;
		this.line = line;
	}

	/**
	 * A definition of a local, a field or an array element; null for any other value.
	 */
	public static Definition DefFromValue(Value v, int offset, LineNumberTag tag) {
		// Units without a LineNumberTag get -1, so two of them at one offset are told apart by the
		// variable alone.
		int line = (tag == null) ? -1 : tag.getLineNumber();
		if (v instanceof Local)
			return new Definition(VariableOperation.LocalVariablefromValue(v), offset, line);
		if (v instanceof FieldRef)
			return new Definition(new FieldVariable(v), offset, line);
		if (v instanceof ArrayRef)
			return new Definition(new ArrayVariable(v), offset, line);
		return null;
	}

	public int getoffset() {
		return offset;
	}

	/**
	 * Same variable by name, as Variable.equals is.
	 */
	public boolean sameVariable(Variable var) {
		return v.equals(var);
	}

	public Definition clone() {
		// The constructor sets neither leaf nor opcode, so they are carried over by hand.
		Definition d = new Definition(v.clone(), offset, line);
		d.leaf = leaf;
		d.opcode = opcode;
		return d;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Definition))
			return false;
		Definition d = (Definition) obj;
		return v.equals(d.v) && offset == d.offset && line == d.line;
	}

	public int hashCode() {
		return (v.hashCode() * 31 + offset) * 31 + line;
	}
}
