/*
 * Runs one solve: it finds an equation system stored in the current agent, lets it lay out its
 * state, builds a Commons Math integrator from the facets and integrates from t0 to tf while the
 * system records values at fixed steps.
 */
package gama.extension.maths.ode.statements;

import java.util.List;

import org.apache.commons.math3.ode.nonstiff.*;
import org.apache.commons.math3.ode.sampling.*;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.Cast;
import gama.api.runtime.scope.IScope;

public class SolveStatement {

	private final IArtefact description;

	public SolveStatement(IArtefact description) {
		this.description = description;
	}

	private double get(IScope scope, String facet, double byDefault) {
		var e = description.getFacet(facet);
		return e == null ? byDefault : Cast.asFloat(scope, e.value(scope));
	}

	public void executeOn(IScope scope) {
		// The equation facet evaluates to the key under which the agent holds the system.
		var system = (SystemOfEquationsStatement) scope.agent().get(description.getFacet("equation").value(scope));
		// Must run before the t0 default below, because start is what sets system.time from the
		// equations.
		var y = system.start(scope);
		// Without a t0 facet, integration starts at the agent's current time value, or 0.0 if the
		// agent has none.
		double t0 = get(scope, "t0", (Double) scope.agent().getOrDefault(system.time, 0.0));
		double tf = get(scope, "tf", t0 + 1), step = get(scope, "step_size", 0.01);
		double min = get(scope, "min_step", 1e-6), max = get(scope, "max_step", 1),
				abs = get(scope, "scalAbsoluteTolerance", 1e-6), rel = get(scope, "scalRelativeTolerance", 1e-6);
		var method = description.getFacet("method");
		// Euler and rk4 use the fixed step_size; dp853 and AdamsBashforth adapt between min_step
		// and max_step within the tolerances, with nSteps truncated to int; any other name falls
		// back to rk4.
		var integrator = switch (method == null ? "rk4" : (String) method.value(scope)) {
			case "Euler" -> new EulerIntegrator(step);
			case "dp853" -> new DormandPrince853Integrator(min, max, abs, rel);
			case "AdamsBashforth" -> new AdamsBashforthIntegrator((int) get(scope, "nSteps", 2), min, max, abs, rel);
			default -> new ClassicalRungeKuttaIntegrator(step);
		};
		// Reports come every step_size including both ends, so 0 to 1 by 0.01 yields 101 reports.
		integrator.addStepHandler(new StepNormalizer(step, system, StepNormalizerBounds.BOTH));
		// The same array serves as start state and result.
		integrator.integrate(system, t0, y, tf, y);
	}

	public static List<Double> internal_integrated_value(IScope scope, IExpression var, IExpression equation) {
		// Values recorded for var by the last solve of that system, one per reported step; null
		// when var was never recorded.
		return ((SystemOfEquationsStatement) equation.value(scope)).values.get(var.name());
	}

}
