/*
 * Holds a class name and a subsig string, both null until a caller assigns them.
 */
package wam.configuration;

public class ConfMainMethod {
    public String classname = null;
    public String subsig = null;
}
