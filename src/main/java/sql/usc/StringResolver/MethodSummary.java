/*
 * Computes, for one method, a summary of the values each definition can hold, with strings kept as
 * automata and numbers as sets of constants. The constructor builds a control-flow graph of the
 * body and runs a reaching-definitions analysis that fills IN and OUT. It then seeds Valuetable
 * with every definition found in an OUT set and repeats singleIteration, which applies
 * per-statement rules, with WidenAll and Different, until no value changes. String parameters
 * start as placeholder strings that BindQuery later replaces with the caller's values. IN, OUT and
 * Valuetable are keyed by Definition and shared by every handler, so dataflow must run before
 * initvaluetable, and both must run before any pass.
 */
package sql.usc.StringResolver;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import soot.ArrayType;
import soot.BooleanType;
import soot.ByteType;
import soot.CharType;
import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.Local;
import soot.LongType;
import soot.RefType;
import soot.ShortType;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.ArrayRef;
import soot.jimple.AssignStmt;
import soot.jimple.Constant;
import soot.jimple.DoubleConstant;
import soot.jimple.FieldRef;
import soot.jimple.FloatConstant;
import soot.jimple.IdentityStmt;
import soot.jimple.InstanceInvokeExpr;
import soot.jimple.IntConstant;
import soot.jimple.InvokeExpr;
import soot.jimple.InvokeStmt;
import soot.jimple.LongConstant;
import soot.jimple.NewExpr;
import soot.jimple.ParameterRef;
import soot.jimple.StringConstant;
import soot.jimple.internal.JIdentityStmt;
import soot.tagkit.BytecodeOffsetTag;
import soot.tagkit.LineNumberTag;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;

import sql.usc.StringResolver.Variables.ArrayVariable;
import sql.usc.StringResolver.Variables.BooleanVariable;
import sql.usc.StringResolver.Variables.DoubleVariable;
import sql.usc.StringResolver.Variables.FieldVariable;
import sql.usc.StringResolver.Variables.IntegerVariable;
import sql.usc.StringResolver.Variables.ObjectVariable;
import sql.usc.StringResolver.Variables.StringVariable;
import sql.usc.StringResolver.Variables.VariableOperation;

public class MethodSummary implements Serializable {
	/**
	 * Method being summarized; getMethodname, getSig and BindQuery read it.
	 */
	SootMethod sootmethod;
	/**
	 * Abstract value of each definition; handlers change these objects in place and put them back.
	 */
	private Hashtable<Definition, Variable> Valuetable = new Hashtable<Definition, Variable>();
	/**
	 * Definitions reaching the entry of each unit: the union of the OUT sets of its predecessors.
	 */
	private Hashtable<Unit, Set<Definition>> IN = new Hashtable<Unit, Set<Definition>>();
	/**
	 * Definitions live after each unit: IN minus KILL, plus GEN.
	 */
	private Hashtable<Unit, Set<Definition>> OUT = new Hashtable<Unit, Set<Definition>>();
	/**
	 * Definitions made by identity statements that read a ParameterRef; filled during
	 * singleIteration.
	 */
	private Set<Definition> parameters = new HashSet<Definition>();
	/**
	 * For each definition, the Relience of the unit that makes it; filled only by depends().
	 */
	private Hashtable<Definition, Relience> dominate = new Hashtable<Definition, Relience>();
	private UnitGraph cfg;
	/**
	 * With 2 and 10, WidenAll does nothing on passes 1 and 2 or after pass 11. It widens strings
	 * on passes 3 to 9 and turns them into all strings on passes 10 and 11.
	 */
	private final int lowthreshold = 2;
	private final int highthreshold = 10;

	
	public String getMethodname() {
		return sootmethod.getName();
	}
	
	public String getSig() {
		return sootmethod.getSignature();
	}
	
	/**
	 * Keeps the definitions in set that define the same variable as v. v must be a Local,
	 * Constant, FieldRef or ArrayRef, or VarFromValue throws an Error.
	 */
	public Set<Definition> SearchSameValue(Set<Definition> set, Value v) {
		Set<Definition> samevalue = new HashSet<Definition>();
		Variable in = VarFromValue(v);
		for (Definition def:set) {
			if (def.sameVariable(in)) {
				samevalue.add(def);
			}
		}
		return samevalue;
	}

	public UnitGraph getCFG() {
		return cfg;
	}

	/**
	 * This is the Hashtable key view, so it reflects later changes to Valuetable.
	 */
	public Set<Definition> getAllDefinitions() {
		return Valuetable.keySet();
	}

	/**
	 * Returns null for a unit that is not in the graph.
	 */
	public Set<Definition> QueryInset(Unit u) {
		return IN.get(u);
	}

	public Set<Definition> QueryOUTset(Unit u) {
		return OUT.get(u);
	}

	public Variable QueryValue(Definition def) {
		return Valuetable.get(def);
	}

	/**
	 * Checks that each argument's Variable kind fits the declared parameter type and throws an
	 * Error on a count or kind mismatch. For a string result it then substitutes the arguments for
	 * the parameter placeholders. Example: if the stored value is "id=" followed by the
	 * placeholder for parameter 0, and values[0] holds "7", the result holds "id=7". Returns null
	 * if def has no entry.
	 */
	public Variable BindQuery(Definition def, Variable[] values) {
		if (values.length != sootmethod.getParameterCount())
			throw new Error("the number of parameter dose not match");
		// Checks run in this order: arrays, integral types, floating types, boolean, char, String,
		// StringBuilder, and any other type, which needs an ObjectVariable.
		for (int i = 0; i < values.length; i++) {
			Type t = sootmethod.getParameterType(i);
			if (t instanceof ArrayType) {
				if (!(values[i] instanceof ArrayVariable))
					throw new Error("the parameter " + i + " does not match Arraytype");
				continue;
			}
			if ((t instanceof IntType) || (t instanceof LongType) || (t instanceof ShortType)
					|| (t instanceof ByteType)) {
				if (!(values[i] instanceof IntegerVariable))
					throw new Error("the parameter " + i + " does not match Integer or Long or Short");
				continue;
			}
			if ((t instanceof DoubleType) || (t instanceof FloatType)) {
				if (!(values[i] instanceof DoubleVariable))
					throw new Error("the parameter " + i + " does not match Integer or Double or Float");
				continue;
			}
			if (t instanceof BooleanType) {
				if (!(values[i] instanceof BooleanVariable))
					throw new Error("the parameter " + i + " does not match Boolean");
				continue;
			}
			if (t instanceof CharType) {
				if (!(values[i] instanceof StringVariable))
					throw new Error("the parameter " + i + " does not match String or Char");
				continue;
			}
			// String and StringBuilder are tested before the general ObjectVariable case, so their
			// arguments must be StringVariable.
			if ((t instanceof RefType) && (t.toString().equals("java.lang.String"))) {
				if (!(values[i] instanceof StringVariable))
					throw new Error("the parameter " + i + " does not match String or Char");
				continue;
			}
			if ((t instanceof RefType) && (t.toString().equals("java.lang.StringBuilder"))) {
				if (!(values[i] instanceof StringVariable))
					throw new Error("the parameter " + i + " does not match String or Char");
				continue;
			}
			if (!(values[i] instanceof ObjectVariable))
				throw new Error("the parameter " + i + " does not match Object");
		}
		Variable v = Valuetable.get(def);
		if (v instanceof StringVariable){
			Automaton rvalue = ((StringVariable)v).StringValue();
			// Only string arguments are substituted. A placeholder whose argument is not a
			// StringVariable stays in the result.
			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof StringVariable) {
					String seperator = "û";
					// Same key format that singleIteration stores for a string parameter, built
					// from the separator, "parameter" and the index.
					String key = seperator + "parameter" + i + seperator;
					Automaton para = Automaton.makeString(key);
					rvalue = ExtendedOperation.replace(rvalue, para, ((StringVariable)(values[i])).StringValue());
				}
			}
			// The copy gets the bound automaton, so the stored summary keeps its placeholders and
			// can be bound again for another call.
			v = v.clone();
			((StringVariable)v).setAuto(rvalue);
			return v;
		}
		else return v;

	}

	/**
	 * Collects IN definitions whose variable, compared by Definition.v with equals, is one that u
	 * defines again. dataflow removes them from OUT, so a redefinition hides the earlier ones.
	 */
	private Set<Definition> KILL(Unit u) {
		Set<Definition> kill_set = new HashSet<Definition>();
		Set<Definition> gen_set = GEN(u);
		Set<Definition> in_set = IN.get(u);
		Iterator<Definition> irgen = gen_set.iterator();
		Iterator<Definition> irin = in_set.iterator();
		while (irgen.hasNext()) {
			Definition newdef = irgen.next();
			while (irin.hasNext()) {
				Definition ain = irin.next();
				if (ain.v.equals(newdef.v))
					kill_set.add(ain);
			}
		}
		return kill_set;
	}

	/**
	 * Turns a Jimple value into a fresh Variable by value kind. Any other kind, such as a compound
	 * expression, throws an Error, so callers pass only these four kinds.
	 */
	private Variable VarFromValue(Value v) {
		if (v instanceof Local) {
			return VariableOperation.LocalVariablefromValue(v);
		}else if (v instanceof Constant) {
			return VariableOperation.ConstVariablefromValue(v);
		}else if (v instanceof FieldRef) {
			return new FieldVariable(v);
		}else if (v instanceof ArrayRef) {
			return new ArrayVariable(v);
		}
		else throw new Error("Hmm, something funny happens");
	}

	/**
	 * Definitions created at u, tagged with its bytecode offset (-1 when the tag is missing) and
	 * its line-number tag.
	 */
	private Set<Definition> GEN(Unit u) {
		Set<Definition> gen_set = new HashSet<Definition>();

		Iterator<ValueBox> ir = u.getDefBoxes().iterator();

		LineNumberTag tag = (LineNumberTag) u.getTag("LineNumberTag");

		BytecodeOffsetTag jtag = (BytecodeOffsetTag) u.getTag("BytecodeOffsetTag");
		int offset;
		if (jtag == null)
			offset = -1;
		else
			offset = jtag.getBytecodeOffset();

		// Each value the unit writes becomes a definition; values for which DefFromValue returns
		// null are skipped.
		while (ir.hasNext()) {
			ValueBox vb = ir.next();
			Value v = vb.getValue();
			Definition def = Definition.DefFromValue(v, offset, tag);
			if (def != null)
				gen_set.add(def);
		}
		// An instance call statement such as sb.append(x) or sb.<init>() also counts as a new
		// definition of its receiver, so later code sees the value after the call.
		if (u instanceof InvokeStmt) {
			InvokeStmt ismt = (InvokeStmt) u;
			InvokeExpr iexp = ismt.getInvokeExpr();
			if (iexp instanceof InstanceInvokeExpr) {
				Value base = ((InstanceInvokeExpr) iexp).getBase();
				Definition def = Definition.DefFromValue(base, offset, tag);
				if (def != null)
					gen_set.add(def);
			}
		}
		return gen_set;
	}

	/**
	 * Reaching-definitions analysis by round-robin passes over the graph, repeated until no IN set
	 * changes in a whole pass.
	 */
	private void dataflow() {
		Iterator<Unit> ir = this.cfg.iterator();
		// Start every unit with empty sets so OUT.get on a predecessor never returns null in the
		// first pass.
		while (ir.hasNext()) {
			Unit u = ir.next();
			Set<Definition> in_set = new HashSet<Definition>();
			Set<Definition> out_set = new HashSet<Definition>();

			IN.put(u, in_set);
			OUT.put(u, out_set);
		}

		boolean flag = true;
		while (flag) {
			flag = false;
			ir = this.cfg.iterator();
			while (ir.hasNext()) {
				Unit u = ir.next();
				Set<Definition> old_in_set = IN.get(u);
				Set<Definition> new_in_set = new HashSet<Definition>();
				Iterator<Unit> pres = cfg.getPredsOf(u).iterator();
				while (pres.hasNext()) {
					Unit pre = pres.next();
					new_in_set.addAll(OUT.get(pre));
				}

				Set<Definition> in_set;
				// flag is set only when an IN set changes; OUT is rebuilt on every visit, whether
				// or not IN changed.
				if (!old_in_set.equals(new_in_set)) {
					flag = true;
					in_set = new_in_set;
					IN.put(u, new_in_set);
				} else {
					in_set = old_in_set;
				}

				Set<Definition> gen_set = GEN(u);
				Set<Definition> kill_set = KILL(u);
				Set<Definition> out_set = new HashSet<Definition>();
				out_set.addAll(in_set);
				// Remove the killed definitions before adding the generated ones, so a unit's own
				// new definition survives.
				out_set.removeAll(kill_set);
				out_set.addAll(gen_set);

				OUT.put(u, out_set);
			}
		}
	}

	/**
	 * Prints each definition's variable name, offset and current value to standard output.
	 */
	public void display() {
		Set<Definition> de = Valuetable.keySet();
		for (Definition def:de) {
			System.out.println(def.v.getName() + " " + def.getoffset() + " = " + Valuetable.get(def));
		}
	}

	/**
	 * Seeds each definition found in any OUT set with its own variable object as its starting
	 * value.
	 */
	private void initvaluetable() {
		Iterator<Unit> ir = this.cfg.iterator();
		while (ir.hasNext()) {
			Unit u = ir.next();
			Set<Definition> out_set = OUT.get(u);
			Iterator<Definition> outir = out_set.iterator();
			while (outir.hasNext()) {
				Definition n = outir.next();
				Valuetable.put(n, n.v);
			}
		}
	}

	/**
	 * Handles new String(): each matching definition of the receiver after the call is marked as a
	 * leaf and its value is cleared. The cast throws ClassCastException if that value is not a
	 * StringVariable.
	 */
	private void String_init_handler(Unit u) {
		InvokeStmt ismt = (InvokeStmt) u;
		InvokeExpr iexp = ismt.getInvokeExpr();
		Set<Definition> out = OUT.get(u);
		Value base = ((InstanceInvokeExpr) iexp).getBase();
		Variable var = VarFromValue(base);
		Iterator<Definition> outir = out.iterator();
		while (outir.hasNext()) {
			Definition def = outir.next();
			if (def.sameVariable(var)) {
				def.leaf=true;
				Variable value = Valuetable.get(def);
				StringVariable stringv = (StringVariable) value;
				stringv.cleanvalue();
				Valuetable.put(def, value);
			}
		}
	}

	/**
	 * Sets the receiver's value from the constructor argument. With no argument, or only a
	 * capacity, it is a cleared value. With a constant argument it is that constant. Otherwise it
	 * is the union of the argument's reaching definitions.
	 */
	private void StringBuilder_init_handler(Unit u) {

		Set<Definition> in = IN.get(u);
		Set<Definition> out = OUT.get(u);
		InvokeStmt ismt = (InvokeStmt) u;
		InvokeExpr iexp = ismt.getInvokeExpr();
		Value base = ((InstanceInvokeExpr) iexp).getBase();
		Variable var = VarFromValue(base);
		StringVariable input = new StringVariable();
		
		// Starts from the empty language; the branches below add to it.
		input.makeEmpty();
		// An int first argument is the capacity form, such as new StringBuilder(16), so no text is
		// added.
		if (iexp.getArgCount() == 0 || iexp.getArg(0).getType() instanceof IntType) {
			input.cleanvalue();
		} else {
			Value par = iexp.getArg(0);
			if (!(par instanceof StringConstant)) {
				Variable parav = VarFromValue(par);
				// The union of every reaching definition of the argument. Example: if two branches
				// assign "a" and "b", input holds both strings.
				for (Definition def:in) {
					if (def.sameVariable(parav)) {
						StringVariable par1 = (StringVariable) Valuetable.get(def);
						input.addvalue(par1);
					}
				}
			}else {
				StringConstant sc = (StringConstant) par;
				input.AddConst(sc.value);
			}
		}
		// Replaces the receiver's value after the call; leaf is false because the value comes from
		// the argument.
		for (Definition def:out) {
			if (def.sameVariable(var)) {
				def.leaf=false;
				Variable value = Valuetable.get(def);
				StringVariable stringv = (StringVariable) value;
				stringv.makeEmpty();
				stringv.addvalue(input);
				Valuetable.put(def, stringv);
			}
		}
		
		
	}

	/**
	 * Builds the constant into a fresh target variable, then copies it into every definition of
	 * the left side that is live after the statement.
	 */
	private void Assign_Conatant_Handler(AssignStmt ass) {

		Variable target = VarFromValue(ass.getLeftOp());
		Value exp = ass.getRightOp();
		// Jimple uses int constants for booleans, so an IntConstant is stored as a boolean
		// constant when the target is a BooleanVariable.
		if ((exp instanceof IntConstant) && (target instanceof IntegerVariable)) {
			IntegerVariable int_targ = (IntegerVariable) target;
			long constv = ((IntConstant) exp).value;
			int_targ.makeEmpty();
			int_targ.AddConst(constv);
		}else if ((exp instanceof IntConstant) && (target instanceof BooleanVariable)) {
			BooleanVariable bool_targ = (BooleanVariable) target;
			long constv = ((IntConstant) exp).value;
			bool_targ.makeEmpty();
			bool_targ.AddConst(constv);
		}
		else if (exp instanceof LongConstant) {
			IntegerVariable long_targ = (IntegerVariable) target;
			long constv = ((LongConstant) exp).value;
			long_targ.makeEmpty();
			long_targ.AddConst(constv);
		}else if (exp instanceof FloatConstant) {
			DoubleVariable float_targ = (DoubleVariable) target;
			double constv = ((FloatConstant) exp).value;
			float_targ.makeEmpty();
			float_targ.AddConst(constv);
		}else if (exp instanceof DoubleConstant) {
			DoubleVariable double_targ = (DoubleVariable) target;
			double constv = ((DoubleConstant) exp).value;
			double_targ.makeEmpty();
			double_targ.AddConst(constv);
		}else if (exp instanceof StringConstant) {
			StringVariable string_targ;
			if (target instanceof StringVariable) {
				string_targ = (StringVariable) target;
			}else {
				target = new StringVariable();
				string_targ = (StringVariable) target;
			}
			String tmpv = ((StringConstant) exp).value;
			string_targ.makeEmpty();
			string_targ.AddConst(tmpv);
		}

		// The matching definitions become leaves with opcode_assign, and their value is replaced
		// with the constant.
		Set<Definition> out = OUT.get(ass);
		Iterator<Definition> outir = out.iterator();
		while (outir.hasNext()) {
			Definition def = outir.next();
			if (def.sameVariable(target)) {
				def.leaf=true;
				Variable value = Valuetable.get(def);
				def.opcode = MyConstant.opcode_assign;
				value.makeEmpty();
				value.addvalue(target);
				Valuetable.put(def, value);
			}
		}
	}

	/**
	 * Handles String.valueOf(Object) only when the argument's static type is String; any other
	 * method or type throws an Error.
	 */
	public Variable String_ValueofObj_Handler(InvokeExpr invoke, Set<Definition> in_set) {
		Variable r = new StringVariable();
		if (!invoke.getMethodRef().toString().equals("<java.lang.String: java.lang.String valueOf(java.lang.Object)>"))
			throw new Error("wrong invoke String_ValueofObj_Handler");
		Value arg = invoke.getArg(0);
		Type t = arg.getType();
		if (!t.toString().equals("java.lang.String"))
			throw new Error("unknown type");
		Iterator<ValueBox> vbir = invoke.getUseBoxes().iterator();
		while (vbir.hasNext()) {
			ValueBox vb = vbir.next();
			Value v = vb.getValue();
			// Each use box empties r first, so the last box decides the result: a constant gives
			// that string, and a local gives the union of its reaching definitions.
			if (v instanceof StringConstant) {
				StringConstant sc = (StringConstant) v;
				r.makeEmpty();
				r.AddConst(sc.value);
			} else if (v instanceof Local) {
				Variable var = VariableOperation.LocalVariablefromValue(v);
				Iterator<Definition> ir = in_set.iterator();
				r.makeEmpty();
				while (ir.hasNext()) {
					Definition def = ir.next();
					if (def.sameVariable(var)) {
						Variable defv = Valuetable.get(def);
						r.addvalue(defv);
					}
				}
			} else
				throw new Error("Someting interesting happens in String_ValueofObj_Handler");
		}
		return r;
	}

	/**
	 * Models StringBuilder.append. The result is the union of the receiver's reaching values,
	 * concatenated with the possible values of the first argument. Example: if the receiver holds
	 * {"SELECT "} and the argument holds {"a","b"}, the result is {"SELECT a","SELECT b"}.
	 */
	public Variable String_append_Handler(InvokeExpr invoke, Set<Definition> in_set) {
		if (!invoke.getMethodRef().toString().startsWith("<java.lang.StringBuilder: java.lang.StringBuilder append"))
			throw new Error("wrong invoke StringBuilder append");
		if (!(invoke instanceof InstanceInvokeExpr))
			throw new Error("wrong type");
		Value arg = invoke.getArg(0);
		Variable inputs;
		if (arg instanceof Constant) {
			inputs = VarFromValue(arg);
		} else if (arg instanceof Local) {
			// For a local argument, the union of all of its reaching definitions; a constant
			// argument is used as it is.
			inputs = VarFromValue(arg);
			inputs.makeEmpty();
			Iterator<Definition> ir = in_set.iterator();
			while (ir.hasNext()) {
				Definition def = ir.next();
				if (def.sameVariable(inputs)) {
					Variable curvalue = Valuetable.get(def);
					inputs.addvalue(curvalue);
				}
			}
		} else
			throw new Error("wrong type");

		StringVariable r = new StringVariable();
		r.makeEmpty();
		Value b = ((InstanceInvokeExpr) invoke).getBase();
		Variable base = VarFromValue(b);
		Iterator<Definition> ir1 = in_set.iterator();
		while (ir1.hasNext()) {
			Definition def = ir1.next();
			if (def.sameVariable(base)) {
				// The cast throws ClassCastException if a reaching value of the receiver is not a
				// string.
				StringVariable curvalue = (StringVariable) Valuetable.get(def);
				r.addvalue(curvalue);
			}
		}
		r.Concatenate(inputs);
		return r;
	}

	/**
	 * Models String.replaceAll. An infinite receiver language, or a pattern that is not a
	 * constant, gives the universal language; otherwise each match of the pattern is replaced with
	 * the possible replacement strings.
	 */
	private Variable String_replaceAll_Handler(InvokeExpr invoke, Set<Definition> in_set) {
		Value b = ((InstanceInvokeExpr) invoke).getBase();
		Variable base = VarFromValue(b);
		base.makeEmpty();
		Iterator<Definition> ir = in_set.iterator();
		while (ir.hasNext()) {
			Definition def = ir.next();
			if (def.sameVariable(base)) {
				Variable value = Valuetable.get(def);
				base.addvalue(value);
			}
		}
		// Finiteness is checked before getFiniteStrings is used in the prints below.
		if (!base.StringValue().isFinite()) {
			StringVariable r = new StringVariable();
			r.makeUniverse();
			return r;
		}

		Value arg0 = invoke.getArg(0);
		if (arg0 instanceof Constant) {
			Variable pattern = VarFromValue(arg0);

			if (!(pattern instanceof StringVariable))
				throw new Error("wrong type");

			String reg = ((StringConstant) arg0).value;
			// The pattern is parsed with dk.brics RegExp syntax, not java.util.regex.
			RegExp exp = new RegExp(reg);
			((StringVariable) pattern).setAuto(exp.toAutomaton());

			Value arg1 = invoke.getArg(1);
			Variable input;
			if (arg1 instanceof Constant) {
				input = VarFromValue(arg1);
			} else if (arg1 instanceof Local) {
				input = VarFromValue(arg1);
				input.makeEmpty();
				Iterator<Definition> ir1 = in_set.iterator();
				while (ir1.hasNext()) {
					Definition def = ir1.next();
					if (def.sameVariable(input)) {
						Variable curvalue = Valuetable.get(def);
						input.addvalue(curvalue);
					}
				}
			} else
				throw new Error("wrong type");

			StringVariable r = new StringVariable();
			// These lines print the receiver, pattern, replacement, result and the result's
			// automaton in DOT form to standard output.
			System.out.println("replacement "+base.StringValue().getFiniteStrings());
			System.out.println("replacement by"+pattern.StringValue().getFiniteStrings());
			System.out.println("replacement with"+input.StringValue().getFiniteStrings());
			r.makeEmpty();
			r.addvalue(base);
			System.out.println("to"+r.StringValue().getFiniteStrings());
			r.Replace(pattern, input);
			System.out.println("to"+r.StringValue().getFiniteStrings());
			System.out.println(r.StringValue().toDot());
			return r;
		} else {
			StringVariable r = new StringVariable();
			r.makeUniverse();
			return r;
		}
	}

	/**
	 * Handles an assignment from a call by matching the exact method signature string. The result
	 * is written into each definition of the left side that is live after the statement. A call
	 * with no rule here gives the universal value.
	 */
	private void Assign_Invoke_handler(AssignStmt ass) {
		Value exp = ass.getRightOp();
		if (!(exp instanceof InvokeExpr))
			throw new Error("Wrong type in Assign_Invoke_handler");
		InvokeExpr invoke = (InvokeExpr) exp;
		String sig = invoke.getMethodRef().toString();
		Set<Definition> in_set = IN.get(ass);
		Set<Definition> out_set = OUT.get(ass);
		Variable target = VarFromValue(ass.getLeftOp());

		if (sig.equals("<java.lang.String: java.lang.String valueOf(java.lang.Object)>")) {
			Variable r = String_ValueofObj_Handler(invoke, in_set);
			Iterator<Definition> outir = out_set.iterator();
			while (outir.hasNext()) {
				Definition def = outir.next();
				if (def.sameVariable(target)) {
					def.leaf=false;
					def.opcode = MyConstant.opcode_assign;
					Variable value = Valuetable.get(def);
					value.makeEmpty();
					value.addvalue(r);
					Valuetable.put(def, value);
				}
			}
		} else if (sig.startsWith("<java.lang.StringBuilder: java.lang.StringBuilder append")) {
			Variable r = String_append_Handler(invoke, in_set);
			Iterator<Definition> ir = out_set.iterator();
			while (ir.hasNext()) {
				Definition def = ir.next();
				if (def.sameVariable(target)) {
					def.opcode = MyConstant.opcode_assign;
					Variable value = Valuetable.get(def);
					value.makeEmpty();
					value.addvalue(r);
					Valuetable.put(def, value);
				}
			}
		} else if (sig.equals("<java.lang.StringBuilder: java.lang.String toString()>")) {
			// toString copies the union of the builder's reaching values into the target;
			// opcode_assign is also set on those reaching builder definitions.
			Value b = ((InstanceInvokeExpr) invoke).getBase();
			Variable base = VarFromValue(b);
			base.makeEmpty();
			Iterator<Definition> ir = in_set.iterator();
			while (ir.hasNext()) {
				Definition def = ir.next();
				if (def.sameVariable(base)) {
					Variable value = Valuetable.get(def);
					def.opcode = MyConstant.opcode_assign;
					base.addvalue(value);
				}
			}
			Iterator<Definition> ir1 = out_set.iterator();
			while (ir1.hasNext()) {
				Definition def = ir1.next();
				if (def.sameVariable(target)) {
					Variable value = Valuetable.get(def);
					value.makeEmpty();
					value.addvalue(base);
					def.opcode = MyConstant.opcode_assign;
					Valuetable.put(def, value);
				}
			}
		} else if (sig.equals("<java.lang.String: java.lang.String replaceAll(java.lang.String,java.lang.String)>")) {
			Variable r = String_replaceAll_Handler(invoke, in_set);
			Iterator<Definition> ir = out_set.iterator();
			while (ir.hasNext()) {
				Definition def = ir.next();
				if (def.sameVariable(target)) {
					Variable value = Valuetable.get(def);
					value.makeEmpty();
					value.addvalue(r);
					def.opcode = MyConstant.opcode_assign;
					Valuetable.put(def, value);
				}
			}
		} else {
			// Any other call is not modeled, so the target may hold any value.
			Iterator<Definition> ir = out_set.iterator();
			while (ir.hasNext()) {
				Definition def = ir.next();
				if (def.sameVariable(target)) {
					Variable value = Valuetable.get(def);
					value.makeUniverse();
					def.opcode = MyConstant.opcode_assign;
					Valuetable.put(def, value);
				}
			}
		}
	}

	/**
	 * One pass over the units in graph iterator order that applies each statement's rule. Values
	 * are read through IN sets, so a value set later in the pass is seen only in the next pass;
	 * this is why the constructor repeats passes.
	 */
	private void singleIteration() {
		Iterator<Unit> ir = this.cfg.iterator();
		while (ir.hasNext()) {
			Unit u = ir.next();

			if (u instanceof InvokeStmt) {
				InvokeStmt ismt = (InvokeStmt) u;
				InvokeExpr iexp = ismt.getInvokeExpr();
				String sig = iexp.getMethodRef().toString();

				if (sig.equals("<java.lang.String: void <init>()>")) {
					String_init_handler(u);
				}else if (sig.equals("<java.lang.StringBuilder: void <init>(java.lang.String)>")) {
					StringBuilder_init_handler(u);
				}else if (sig.startsWith("<java.lang.StringBuilder: void <init>")) {
					StringBuilder_init_handler(u);
				}else if (iexp instanceof InstanceInvokeExpr) {
					Set<Definition> out = OUT.get(u);
					Value base = ((InstanceInvokeExpr) iexp).getBase();
					Variable var = VarFromValue(base);
					Iterator<Definition> outir = out.iterator();
					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(var)) {
							def.leaf=true;
							Variable value = Valuetable.get(def);
							value.makeUniverse();
							Valuetable.put(def, value);
						}
					}
				}
			}

			else if (u instanceof AssignStmt) {
				AssignStmt ass = (AssignStmt) u;
				Variable target = VarFromValue(ass.getLeftOp());
				Value exp = ass.getRightOp();
				
				// A store to a field or array element makes that location the universal value, and
				// the other rules are skipped.
				if (!(ass.getLeftOp() instanceof Local)) {

					Set<Definition> out = OUT.get(ass);
					Iterator<Definition> outir = out.iterator();
					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(target)) {
							def.leaf=false;
							def.opcode = MyConstant.opcode_assign;
							Variable value = Valuetable.get(def);
							value.makeUniverse();
							Valuetable.put(def, value);
						}
					}

					continue;
				}

				// Local copy: the target gets the union of the source's reaching values, which is
				// then copied into the target's live definitions.
				if (exp instanceof Local) {
					Variable source = VarFromValue(exp);
					Set<Definition> out = OUT.get(ass);
					Set<Definition> in = IN.get(ass);
					Iterator<Definition> outir = out.iterator();
					Iterator<Definition> inir = in.iterator();

					target.makeEmpty();
					while (inir.hasNext()) {
						Definition def = inir.next();
						if (def.sameVariable(source)) {
							Variable value = Valuetable.get(def);
							target.addvalue(value);
						}
					}

					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(target)) {
							def.leaf=false;
							def.opcode = MyConstant.opcode_assign;
							Variable value = Valuetable.get(def);
							value.makeEmpty();
							value.addvalue(target);
							Valuetable.put(def, value);
						}
					}

					target.makeEmpty();
					target.addvalue(source);

				} else if (exp instanceof NewExpr) {
					Set<Definition> out = OUT.get(ass);
					Iterator<Definition> outir = out.iterator();
					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(target)) {
							def.leaf=false;
							def.opcode = MyConstant.opcode_assign;
							Variable value = Valuetable.get(def);
							value.makeEmpty();
							Valuetable.put(def, value);
						}
					}
				} else if (exp instanceof Constant) {
					this.Assign_Conatant_Handler(ass);
				} else if (exp instanceof InvokeExpr) {
					Assign_Invoke_handler(ass);
				} else if (exp instanceof FieldRef) {
					Set<Definition> out = OUT.get(ass);
					Iterator<Definition> outir = out.iterator();
					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(target)) {
							def.leaf=false;
							def.opcode = MyConstant.opcode_assign;
							Variable value = Valuetable.get(def);
							value.makeUniverse();
							Valuetable.put(def, value);
						}
					}
				} else if (exp instanceof ArrayRef) {
					Set<Definition> out = OUT.get(ass);
					Iterator<Definition> outir = out.iterator();
					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(target)) {
							def.leaf=false;
							def.opcode = MyConstant.opcode_assign;
							Variable value = Valuetable.get(def);
							value.makeUniverse();
							Valuetable.put(def, value);
						}
					}
				} else {
					// Other right-hand sides, such as arithmetic, casts or comparisons, also give
					// the universal value.
					Set<Definition> out = OUT.get(ass);
					Iterator<Definition> outir = out.iterator();
					while (outir.hasNext()) {
						Definition def = outir.next();
						if (def.sameVariable(target)) {
							def.leaf=false;
							def.opcode = MyConstant.opcode_assign;
							Variable value = Valuetable.get(def);
							value.makeUniverse();
							Valuetable.put(def, value);
						}
					}

				}
			} else if (u instanceof JIdentityStmt) {
				IdentityStmt idt = (IdentityStmt) u;
				Variable target = VarFromValue(idt.getLeftOp());
				Value right = idt.getRightOp();
				Set<Definition> out = OUT.get(idt);
				Iterator<Definition> outir = out.iterator();
				while (outir.hasNext()) {
					Definition def = outir.next();
					if (def.sameVariable(target)) {
						def.leaf=false;
						def.opcode = MyConstant.opcode_assign; 
						Variable value = Valuetable.get(def);
						value.makeUniverse();
						Valuetable.put(def, value);
						if (right instanceof ParameterRef) {
							// A string parameter instead holds only its placeholder. For index 2
							// that is the separator, "parameter2" and the separator, which
							// BindQuery later replaces.
							if (value instanceof StringVariable){
								ParameterRef para = (ParameterRef) right;
								String seperator = "û";
								String key = seperator + "parameter" + para.getIndex() + seperator;
								value.makeEmpty();
								value.AddConst(key);
								Valuetable.put(def, value);
							}
							parameters.add(def);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Deep copy of keys and values, so changes made in place by the next pass do not alter the
	 * snapshot used for comparison.
	 */
	private Hashtable<Definition, Variable> GenerateShadow(Hashtable<Definition, Variable> table){
		Hashtable<Definition, Variable> shadow = new Hashtable<Definition, Variable>();
		for (Definition key:table.keySet()) {
			Variable v = table.get(key);
			shadow.put(key.clone(), v.clone());
		}
		return shadow;
	}
	
	/**
	 * True when the key sets differ or any value differs by SameValue; it prints each key it
	 * checks.
	 */
	private boolean Different(Hashtable<Definition, Variable>oldtable, Hashtable<Definition, Variable> newtable) {
		if (!oldtable.keySet().equals(newtable.keySet())) return true;
		Set<Definition> keyset = oldtable.keySet();
		Iterator<Definition> iterator = keyset.iterator();
		while (iterator.hasNext()){
			Definition key = iterator.next();
			Variable v1 = oldtable.get(key);
			Variable v2 = newtable.get(key);
			System.out.println(key);
			System.out.println();
			if (!v1.SameValue(v2)) return true;
		}
		return false;
	}
	
	
	/**
	 * Widens values in newtable in place, comparing each with the previous snapshot. Unchanged
	 * values are skipped. Integer and boolean values get Long.MIN_VALUE added, and double values
	 * get Double.MIN_VALUE added.
	 */
	private void WidenAll(Hashtable<Definition, Variable>oldtable, Hashtable<Definition, Variable> newtable, int iteration) {
		if (iteration > highthreshold+1)
			return;
		// The key set check runs only after the pass-count limit, so late passes skip it.
		if (!oldtable.keySet().equals(newtable.keySet()))
			throw new Error("key set do not meet");
		Set<Definition> keyset = oldtable.keySet();
		if (iteration <= lowthreshold)
			return;
		Iterator<Definition> iterator = keyset.iterator();
		while (iterator.hasNext()){
			Definition key = iterator.next();
			Variable v1 = oldtable.get(key);
			Variable v2 = newtable.get(key);
			if (v1.SameValue(v2))
				continue;
			if (v2 instanceof BooleanVariable) {
				v2.AddConst(Long.MIN_VALUE);
				newtable.put(key, v2);
			} else if (v2 instanceof IntegerVariable) {
				v2.AddConst(Long.MIN_VALUE);
				newtable.put(key, v2);
			} else if (v2 instanceof DoubleVariable) {
				v2.AddConst(Double.MIN_VALUE);
				newtable.put(key, v2);
			} else if (v2 instanceof StringVariable) {
				// Before pass 10 a string is widened against its old value; from pass 10 on it
				// becomes the set of all strings.
				if (iteration < highthreshold) {
				((StringVariable) v2).WidenWith((StringVariable) v1);
				newtable.put(key, v2);
				}else if (iteration >= highthreshold) {
					((StringVariable) v2).MakeAllString();
					newtable.put(key, v2); 
				}
			}
		}
	}
	
	/**
	 * Collects, for each unit, the reaching definitions of every local, field and array element it
	 * uses, and records them in dominate under each definition the unit makes.
	 */
	public void depends() {
		Iterator<Unit> ir = this.cfg.iterator();
		while (ir.hasNext()) {
			Unit u = ir.next();
			Set<Definition> in_set = IN.get(u);

			Iterator<ValueBox> defir = u.getDefBoxes().iterator();
			Iterator<ValueBox> useir = u.getUseBoxes().iterator();
			Relience r = new Relience();
			r.u = u;
			while (useir.hasNext()) {
				ValueBox usevb = useir.next();
				Value use = usevb.getValue();
				// Only locals, fields and array elements can have reaching definitions; constants
				// and compound expressions are skipped.
				if (!(use instanceof Local || use instanceof FieldRef || use instanceof ArrayRef))
					continue;
				Variable v = VarFromValue(use);

				Iterator<Definition> irin = in_set.iterator();
				while (irin.hasNext()) {
					Definition d = irin.next();
					if (d.sameVariable(v)) {
						r.rely.add(d);
					}
				}
			}
			// Every definition made by u shares this one Relience.
			for (Definition d : GEN(u))
				dominate.put(d, r);

		}
	}

	/**
	 * Summary is fully computed here; the query methods read its result.
	 */
	public MethodSummary(SootMethod method) {
		cfg = new BriefUnitGraph(method.retrieveActiveBody());
		dataflow();
		sootmethod = method;
		initvaluetable();
		// Snapshot before the first pass; the first comparison is made against the seeded values.
		Hashtable<Definition, Variable> oldValue = GenerateShadow(Valuetable);
		boolean flag = true;
		int iteration = 0;
		// Each pass recomputes values from the current table, then widens them against the last
		// snapshot. Passes repeat until no value changes. The error below caps the number of
		// passes at highthreshold+5, which is 15.
		while (flag) {
			flag = false;
			singleIteration();
			iteration++;

			WidenAll(oldValue, Valuetable, iteration);
			if (Different(oldValue, Valuetable)) flag = true;
			// The check runs whether or not this pass changed anything, so a sixteenth pass always
			// ends in this Error.
			if (iteration > highthreshold+5) throw new Error("not converge error");
			// The snapshot is taken after widening, so the next pass is compared with the widened
			// values.
			oldValue = GenerateShadow(Valuetable);
		}
	}
}
