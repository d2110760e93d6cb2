package sql.usc.StringResolver;

import soot.Local;
import soot.Value;
import soot.jimple.AssignStmt;

public class StmtHandler {
	
	/**
	 * return a AssignStmt is assign to local? or to a array?
	 */
	public static boolean AssignToLocal(AssignStmt s) {
		// Only a Local on the left counts; array elements and fields return false.
		Value left=s.getLeftOp();
		if(left instanceof Local)
			return true;
		return false;
	}
	public static Local getLocal(AssignStmt s){
		Value left=s.getLeftOp();
		if(left instanceof Local)
			return (Local)left;
		// Null means the left side is not a local, so callers must check before use.
		return null;
	}
}
