/*
 * Holds one equation read from its left and right facets and evaluates the right side as a float
 * in the scope of the agent that owns it.
 */
package gama.extension.maths.ode.statements;

import java.util.List;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.Cast;
import gama.api.runtime.scope.IScope;

public class SingleEquationStatement {

	final String var, time;
	final int order;
	final IExpression right;

	public SingleEquationStatement(IArtefact description) {
		var left = description.getFacet("left");
		var = left.operands()[0].name();
		// The time name is the second operand's, or null when the left side names only the
		// variable.
		time = left.operands().length > 1 ? left.operands()[1].name() : null;
		// internal_zero_order_equation, diff and diff2 give orders 0, 1 and 2, which is also how
		// many state slots the system reserves for the equation.
		order = List.of("internal_zero_order_equation", "diff", "diff2").indexOf(left.name());
		right = description.getFacet("right");
	}

	double value(IScope scope) {
		return Cast.asFloat(scope, right.value(scope));
	}

	public static Double diff(IScope scope, Double var, Double time) {
		// Returns the variable's value unchanged; the time operand is ignored.
		return var;
	}

	public static Double diff2(IScope scope, Double var, Double time) {
		return var;
	}

	public static Double f(IScope scope, IExpression var) {
		return Cast.asFloat(scope, var.value(scope));
	}

}
