package sql.usc.StringResolver.Utils;

public class Utils {
	
	static public void Log(String m){	//log the message to system out
		// Always writes to standard output; there is no level or file.
		System.out.println(m);
		return;
	}
}
