package gama.api.gaml.types;

import gama.api.runtime.scope.IScope;

/** Stand-in of the platform. */
public class Cast {

	/**
	 * Only numbers convert here; the platform also converts strings, booleans and null.
	 */
	public static Double asFloat(IScope scope, Object o) { return ((Number) o).doubleValue(); }

	public static Boolean asBool(IScope scope, Object o) { return (Boolean) o; }

}
