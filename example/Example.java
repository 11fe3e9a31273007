/*
 * Runs a small end-to-end demo: it registers the additions, integrates a two-variable ODE system
 * held in an agent map, spreads one unit of a grid value to its neighbours, and prints the results
 * with a determinant and a gamma draw.
 */
import static gama.api.additions.AbstractGamlAdditions.*;
import static gama.api.gaml.expressions.IExpression.*;

import java.util.*;

import org.apache.commons.math3.random.Well19937c;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.runtime.scope.IScope;
import gama.api.types.matrix.IMatrix;
import gama.extension.maths.ode.statements.SolveStatement;
import gama.extension.maths.pde.diffusion.statements.DiffusionStatement;
import gaml.additions.maths.GamlAdditions;

public class Example {

	public static void main(String[] args) throws Exception {
		// Must come first, since create and call look their keywords up in the tables this
		// registration fills.
		new GamlAdditions().initialize();
		var agent = new HashMap<String, Object>(Map.of("x", 1.0, "y", 0.0));
		var scope = new IScope(agent, new Well19937c(1));
		// Stored under "e" so solve can find the system by name; dx/dt = -x and dy/dt = x from x =
		// 1, y = 0 over the default span 0 to 1 end near x = e^-1 ≈ 0.368 and y ≈ 0.632.
		agent.put("e", create("equation", new IArtefact(Map.of("name", s -> "e"),
				new IArtefact(Map.of("left", operator("diff", variable("x"), variable("t")), "right",
						s -> -(Double) agent.get("x"))),
				new IArtefact(Map.of("left", operator("diff", variable("y"), variable("t")), "right",
						s -> agent.get("x"))))));
		((SolveStatement) create("solve", new IArtefact(Map.of("equation", s -> "e")))).executeOn(scope);
		var cells = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 9; i++) {
			// A 3×3 grid in which i = 4 is the centre cell (1, 1), the only one holding 1.
			cells.add(new HashMap<>(Map.of("grid_x", i % 3, "grid_y", i / 3, "h", i == 4 ? 1 : 0)));
		}
		((DiffusionStatement) create("diffuse", new IArtefact(Map.of("var", s -> "h", "on", s -> cells))))
				.executeOn(scope);
		// Default diffusion leaves the centre at 0 and 0.125 in each of its eight neighbours; the
		// determinant of [[1,2],[3,4]] is 1·4 − 2·3 = −2, and seed 1 fixes the gamma draw.
		System.out.println(agent + "\n" + cells + "\n" + call(scope, "det", new IMatrix(new double[][] { { 1, 2 },
				{ 3, 4 } })) + " " + call(scope, "gamma_rnd", 2.0, 1.0));
	}

}
