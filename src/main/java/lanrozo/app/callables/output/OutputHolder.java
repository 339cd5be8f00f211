/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package lanrozo.app.callables.output;

public class OutputHolder {
}
