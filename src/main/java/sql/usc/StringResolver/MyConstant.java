package sql.usc.StringResolver;

public class MyConstant {
	public static final int type_string=0;
	public static final int type_int=1;
	public static final int type_double=2;
	public static final int type_boolean=3;
	public static final int type_obj=4;
	public static final int type_arr=5;
	public static final int type_multiarr=6;
	public static final int opcode_assign=7;
	
	//very hard to tell if a int is top or not.
	public static final long UNKNOWN_INT=Long.MIN_VALUE;
	public static final double UNKNOWN_DOUBLE=Double.MIN_VALUE;
}
