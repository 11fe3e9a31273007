/*
 * Checks the registered operators and statements through call and create: matrix results, sample
 * means and truncation ranges of the random laws, closed-form densities, ODE solutions for each
 * integrator and for two agents solved together, and four chained diffusion runs. JUnit builds a
 * new instance per test, so agent, other and cells start empty each time, while registration runs
 * once for the class.
 */
package gaml.additions.maths;

import static gama.api.additions.AbstractGamlAdditions.*;
import static gama.api.gaml.expressions.IExpression.*;
import static java.lang.Math.*;
import static org.junit.Assert.*;

import java.util.*;

import org.apache.commons.math3.random.Well19937c;
import org.junit.*;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.scope.IScope;
import gama.api.types.matrix.IMatrix;
import gama.extension.maths.ode.statements.SolveStatement;
import gama.extension.maths.pde.diffusion.statements.DiffusionStatement;

public class GamlAdditionsTest {

	Map<String, Object> agent = new HashMap<>(), other = new HashMap<>();
	/**
	 * Seed 7 makes every draw repeatable.
	 */
	IScope scope = new IScope(agent, new Well19937c(7));
	List<Map<String, Object>> cells = new ArrayList<>();
	/**
	 * Reads x from whichever agent the scope holds, so each agent's equation uses its own x.
	 */
	IExpression minusX = s -> -(Double) s.agent().get("x");

	@BeforeClass
	public static void registers() throws Exception {
		new GamlAdditions().initialize();
	}

	double f(String operator, Object... operands) {
		return (Double) call(scope, operator, operands);
	}

	@Test
	public void matrices() {
		var a = new IMatrix(new double[][] { { 1, 2 }, { 3, 4 } });
		var t = call(scope, "transpose", a);
		var v = ((IMatrix) call(scope, "append_vertically", t, a)).data();
		var h = ((IMatrix) call(scope, "append_horizontally", t, a)).data();
		// Terms in order: det −2, trace 5, smaller eigenvalue (5 − √33)/2 as element 0, det of the
		// inverse 1/(−2), det of a·a (−2)² = 4, four stacked rows, v[0][1] = 3 from the transpose,
		// h[0][3] = 2 from a.
		assertEquals(-2 + 5 + (5 - sqrt(33)) / 2 - 0.5 + 4 + 4 + 3 + 2, f("det", a) + f("trace", a)
				+ (Double) ((List<?>) call(scope, "eigenvalues", a)).get(0) + f("det", call(scope, "inverse", a))
				+ f("det", call(scope, ".", a, a)) + v.length + v[0][1] + h[0][3], 1e-9);
		// The all-zero matrix is singular.
		assertThrows(RuntimeException.class, () -> call(scope, "inverse", new IMatrix(new double[2][2])));
	}

	double mean(String operator, Object... operands) {
		double sum = 0;
		// Average of 4000 draws.
		for (int i = 0; i < 4000; i++) { sum += f(operator, operands) / 4000; }
		return sum;
	}

	@Test
	public void draws() {
		// Expected means: 1/2 for rate 2, 2·3 for gamma, e^(0 + 0.5²/2) for log-normal and Γ(1.5)
		// ≈ 0.886 for Weibull; 0.3 covers sampling error of the sum.
		assertEquals(0.5 + 6 + exp(0.125) + 0.886, mean("exp_rnd", 2.0) + mean("gamma_rnd", 2.0, 3.0)
				+ mean("lognormal_rnd", 0.5, 0.0) + mean("weibull_rnd", 2.0, 1.0), 0.3);
	}

	@Test
	public void truncatedDraws() {
		for (var operator : List.of("weibull_trunc_rnd", "gamma_trunc_rnd", "lognormal_trunc_rnd")) {
			// Every draw lies in [0.5, 0.8], so 0.65 ± 0.15 holds for any of them.
			assertEquals(0.65, f(operator, 2.0, 1.0, 0.5, 0.8), 0.15);
			// true caps at 0.5 from 0; false draws at or above 3.
			assertTrue(f(operator, 2.0, 1.0, 0.5, true) <= 0.5 && f(operator, 2.0, 1.0, 3.0, false) >= 3);
		}
	}

	@Test
	public void densities() {
		for (double x : new double[] { 0.5, 2 }) {
			// Closed forms: 2e^(−2x); x·e^(−x/3)/9 for shape 2, scale 3; e^(−2 ln²x)/(x·√(π/2))
			// for σ 0.5, μ 0; 2x·e^(−x²) for Weibull 2, 1.
			assertEquals(2 * exp(-2 * x) + x * exp(-x / 3) / 9 + exp(-2 * log(x) * log(x)) / x / sqrt(PI / 2)
					+ 2 * x * exp(-x * x), f("exp_density", 2.0, x) + f("gamma_density", 2.0, 3.0, x)
							+ f("lognormal_density", 0.5, 0.0, x) + f("weibull_density", 2.0, 1.0, x), 1e-9);
		}
	}

	static IArtefact eq(String operator, String var, IExpression right) {
		return new IArtefact(Map.of("left", operator(operator, variable(var), variable("t")), "right", right));
	}

	/**
	 * Resets x to 1 and t to 0 and stores a fresh system under "eq", the key every agent's name
	 * facet evaluates to.
	 */
	static void equation(Map<String, Object> agent, List<?> simultaneously, IArtefact... children) {
		agent.putAll(Map.of("x", 1.0, "t", 0.0, "eq", create("equation", new IArtefact(Map.of("name", s -> "eq",
				"simultaneously", s -> simultaneously), children))));
	}

	void solve(String method) {
		((SolveStatement) create("solve", new IArtefact(Map.of("equation", s -> "eq", "method", s -> method))))
				.executeOn(scope);
	}

	@Test
	public void solves() {
		for (var method : List.of("Euler", "dp853", "AdamsBashforth", "rk4")) {
			equation(agent, List.of(), eq("diff", "x", minusX));
			solve(method);
			// dx/dt = −x from 1 over [0, 1] gives e^(−1); Euler with step 0.01 gives 0.99^100 ≈
			// 0.366, inside the 0.002 margin.
			assertEquals(method, exp(-1), (Double) agent.get("x"), 0.002);
		}
		var xs = (List<?>) call(scope, "internal_integrated_value", variable("x"), variable("eq"));
		// From the last (rk4) solve: 101 reports, the second at t = 0.01 where x ≈ e^(−0.01).
		assertEquals(101 + exp(-0.01), xs.size() + (Double) xs.get(1), 1e-5);
		equation(other, List.of(), eq("diff2", "x", minusX),
				eq("internal_zero_order_equation", "y", s -> 2 * (Double) other.get("x")));
		equation(agent, List.of(other), eq("diff", "x", minusX));
		solve("rk4");
		// other's x'' = −x from x = 1, x' = 0 is cos t, so y = 2x is 2cos 1 at t = 1, solved in
		// the same state array as the agent's e^(−1).
		assertEquals(exp(-1) + 2 * cos(1), (Double) agent.get("x") + (Double) other.get("y"), 1e-5);
	}

	/**
	 * cells persist, so each call starts from the previous result; the array is in cell order,
	 * index grid_y·5 + grid_x.
	 */
	double[] diffuse(Map<String, IExpression> facets) {
		var all = new HashMap<>(facets);
		all.putAll(Map.of("var", s -> "h", "on", s -> cells));
		((DiffusionStatement) create("diffuse", new IArtefact(all))).executeOn(scope);
		return cells.stream().mapToDouble(c -> (Double) c.get("h")).toArray();
	}

	@Test
	public void diffuses() {
		for (int i = 0; i < 25; i++) {
			cells.add(new HashMap<>(Map.of("grid_x", i % 5, "grid_y", i / 5, "h", i == 12 ? 1 : 0)));
		}
		var h = diffuse(Map.of("proportion", s -> 0.4, "cycle_length", s -> 2, "min", s -> 0.005));
		// Kernel 0.05/0.6 twice: centre 0.6² + 8·0.05² = 0.38, cell 7 gets 0.03 + 0.03 + 4·0.0025
		// = 0.07, cell 2 gets 3·0.0025; corners get 0.0025 < min and drop to 0, losing 4·0.0025 of
		// the sum 1.
		assertEquals(0.99 + 0.38 + 0.07 + 0.0075, Arrays.stream(h).sum() + h[12] + h[7] + h[2] + h[0], 1e-9);
		// Centre 0.38 − 0.25 = 0.13 raises cell 7 above its 0.07.
		assertEquals(0.13, diffuse(Map.of("propagation", s -> "gradient", "variation", s -> 0.25))[7], 1e-9);
		var right = new IMatrix(new double[][] { { 0, 0, 1 } });
		var mask = new double[5][5];
		mask[2][1] = -1;
		// dot_product mirrors the kernel, shifting values left; the centre's share aimed at masked
		// cell (1, 2) stays home under avoid_mask and cell 13 brings 0.13, giving 0.38 + 0.13.
		assertEquals(0.51, diffuse(Map.of("matrix", s -> right, "method", s -> "dot_product", "mask",
				s -> new IMatrix(mask), "avoid_mask", s -> true))[12], 1e-9);
		// Unmirrored, the same kernel shifts right, so cell 13 takes the centre's 0.51.
		assertEquals(0.51, diffuse(Map.of("matrix", s -> right))[13], 1e-9);
	}

}
