/*
 * Builds the analysis's variables from Soot values. A local becomes a variable whose class is
 * picked by its declared type and whose name is the local's name. A constant becomes a variable
 * whose class is picked by the constant's Jimple class, already holding that constant and named by
 * its text.
 */
package sql.usc.StringResolver.Variables;

import soot.ArrayType;
import soot.BooleanType;
import soot.ByteType;
import soot.CharType;
import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.Local;
import soot.LongType;
import soot.ShortType;
import soot.Type;
import soot.Value;
import soot.jimple.DoubleConstant;
import soot.jimple.FloatConstant;
import soot.jimple.IntConstant;
import soot.jimple.LongConstant;
import soot.jimple.StringConstant;

import sql.usc.StringResolver.Variable;

public class VariableOperation {

	/**
	 * A variable named by the local, of the class that MethodSummary.BindQuery maps its type to.
	 */
	public static Variable LocalVariablefromValue(Value v) {
		// Arrays return before the cast to Local below, so an ArrayVariable is named by the
		// value's text and its element type plays no part.
		Type t = v.getType();
		Variable var;
		if (t instanceof ArrayType)
			return new ArrayVariable(v);
		// int, long, short and byte all share the long-valued IntegerVariable, while char is
		// grouped with the strings further down and so is modelled by an automaton.
		if ((t instanceof IntType) || (t instanceof LongType) || (t instanceof ShortType)
				|| (t instanceof ByteType))
			var = new IntegerVariable();
		else if ((t instanceof DoubleType) || (t instanceof FloatType))
			var = new DoubleVariable();
		else if (t instanceof BooleanType)
			var = new BooleanVariable();
		else if ((t instanceof CharType) || t.toString().equals("java.lang.String")
				|| t.toString().equals("java.lang.StringBuilder"))
			var = new StringVariable();
		else
			var = new ObjectVariable();
		// Every shown caller passes a Local here, from a definition or a parameter, so the cast
		// holds for each non-array value they give.
		var.setName(((Local) v).getName());
		return var;
	}

	/**
	 * A variable holding the constant, named by the constant's text.
	 */
	public static Variable ConstVariablefromValue(Value v) {
		Variable var;
		// An int is widened to long so that IntegerVariable's set holds one boxed type: 3 is
		// stored as 3L and equals a long 3.
		if (v instanceof IntConstant) {
			var = new IntegerVariable();
			var.AddConst((long) ((IntConstant) v).value);
		} else if (v instanceof LongConstant) {
			var = new IntegerVariable();
			var.AddConst(((LongConstant) v).value);
		} else if (v instanceof FloatConstant) {
			var = new DoubleVariable();
			// A float is widened to double, so 1.5f is held as 1.5 and prints as Java prints that
			// double.
			var.AddConst((double) ((FloatConstant) v).value);
		} else if (v instanceof DoubleConstant) {
			var = new DoubleVariable();
			var.AddConst(((DoubleConstant) v).value);
		} else if (v instanceof StringConstant) {
			var = new StringVariable();
			// A new StringVariable holds any string, so it is emptied first; otherwise the union
			// with the constant would stay any string.
			var.makeEmpty();
			var.AddConst(((StringConstant) v).value);
		} else {
			// Any other value is kept as the Soot value itself, and ObjectVariable still prints as
			// any string.
			var = new ObjectVariable();
			var.AddConst(v);
		}
		// Naming by the text makes two uses of the same constant equal as variables, since
		// equality goes by name.
		var.setName(v.toString());
		return var;
	}
}
