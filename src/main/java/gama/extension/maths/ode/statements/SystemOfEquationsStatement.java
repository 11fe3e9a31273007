/*
 * Adapts equations held in one or more agents to the Commons Math ODE interfaces. start lays out
 * one state array over the solving agent and any simultaneous agents, computeDerivatives writes
 * trial states into the agents and evaluates right sides, and handleStep appends each variable's
 * value to its own agent's system. start must run before integration, since it rebuilds the terms,
 * dimension and time the other methods read.
 */
package gama.extension.maths.ode.statements;

import java.util.*;

import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.sampling.FixedStepHandler;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.compilation.artefacts.IArtefact;
import gama.api.runtime.scope.IScope;

public class SystemOfEquationsStatement implements FirstOrderDifferentialEquations, FixedStepHandler {

	/**
	 * One equation bound to the scope of the agent that owns it, the system that records its
	 * values, and its first slot in the state array.
	 */
	private record Term(IScope scope, SystemOfEquationsStatement system, SingleEquationStatement eq, int index) {}

	private final IArtefact description;
	private final List<SingleEquationStatement> equations = new ArrayList<>();
	private final List<Term> terms = new ArrayList<>();
	/**
	 * Per variable name, its value at each reported step; start clears it.
	 */
	final Map<String, List<Double>> values = new HashMap<>();
	String time;
	private int dimension;

	public SystemOfEquationsStatement(IArtefact description) {
		this.description = description;
		for (var child : description.children()) {
			equations.add((SingleEquationStatement) AbstractGamlAdditions.create("=", child));
		}
	}

	@SuppressWarnings ("unchecked")
	double[] start(IScope scope) {
		var agents = new ArrayList<Object>(List.of(scope.agent()));
		var others = description.getFacet("simultaneously");
		if (others != null) { agents.addAll((List<?>) others.value(scope)); }
		terms.clear();
		dimension = 0;
		for (var agent : agents) {
			var s = new IScope((Map<String, Object>) agent, scope.random());
			// The name facet is evaluated in the solving scope, so each simultaneous agent must
			// hold its own system under that same key.
			var system = (SystemOfEquationsStatement) s.agent().get(description.getFacet("name").value(scope));
			system.values.clear();
			for (var eq : system.equations) {
				// Ordered terms go to the front and order-0 terms to the end, so set writes every
				// state variable before evaluating algebraic right sides. Example: agent diff x,
				// then other diff2 x and order-0 y gives terms [other x at slot 1, agent x at slot
				// 0, other y] and dimension 3.
				terms.add(eq.order > 0 ? 0 : terms.size(), new Term(s, system, eq, dimension));
				dimension += eq.order;
				// The last equation naming a time variable decides the time used for the t0
				// default.
				if (eq.time != null) { time = eq.time; }
			}
		}
		var y = new double[dimension];
		for (var term : terms) {
			// Only the value slot is read from the agent, so a diff2 derivative slot starts at 0.
			if (term.eq.order > 0) { y[term.index] = (Double) term.scope.agent().get(term.eq.var); }
		}
		return y;
	}

	/** Puts the state in the agents, order 0 last. */
	void set(double t, double[] y) {
		for (var term : terms) {
			if (term.eq.time != null) { term.scope.agent().put(term.eq.time, t); }
			// Order-0 variables are recomputed from their right side instead of taken from y.
			term.scope.agent().put(term.eq.var, term.eq.order > 0 ? y[term.index] : term.eq.value(term.scope));
		}
	}

	public int getDimension() {
		return dimension;
	}

	public void computeDerivatives(double t, double[] y, double[] yDot) {
		set(t, y);
		for (var term : terms) {
			// For diff2, slot index holds the value and index + 1 its derivative, so the value's
			// rate is that stored derivative.
			if (term.eq.order == 2) { yDot[term.index] = y[term.index + 1]; }
			// The right side fills the highest slot: index for diff, index + 1 for diff2.
			if (term.eq.order > 0) { yDot[term.index + term.eq.order - 1] = term.eq.value(term.scope); }
		}
	}

	public void init(double t0, double[] y0, double t) {}

	public void handleStep(double t, double[] y, double[] yDot, boolean isLast) {
		set(t, y);
		for (var term : terms) {
			term.system.values.computeIfAbsent(term.eq.var, k -> new ArrayList<>())
					.add((Double) term.scope.agent().get(term.eq.var));
		}
	}

}
