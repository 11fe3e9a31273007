/*
 * Diffuses a numeric cell variable over a rectangular grid of cell maps: it reads the values into
 * an array, applies a kernel for cycle_length rounds, each on a fresh copy, and writes the results
 * back into the cells. Each unmasked cell either hands its value out by kernel weight or, in
 * gradient mode, raises the cells it reaches to at least its value minus variation.
 */
package gama.extension.maths.pde.diffusion.statements;

import java.util.*;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.types.Cast;
import gama.api.runtime.scope.IScope;
import gama.api.types.matrix.IMatrix;

/** The diffuse statement: kernel and mask rows go along grid_y. */
public class DiffusionStatement {

	private final IArtefact description;

	public DiffusionStatement(IArtefact description) {
		this.description = description;
	}

	private Object get(IScope scope, String facet, Object byDefault) {
		var e = description.getFacet(facet);
		return e == null ? byDefault : e.value(scope);
	}

	@SuppressWarnings ("unchecked")
	public void executeOn(IScope scope) {
		String var = (String) get(scope, "var", null);
		var cells = (List<Map<String, Object>>) get(scope, "on", null);
		var matrix = (IMatrix) get(scope, "matrix", null);
		boolean avoid = (Boolean) get(scope, "avoid_mask", false),
				gradient = "gradient".equals(get(scope, "propagation", null));
		double variation = Cast.asFloat(scope, get(scope, "variation", 1)),
				min = Cast.asFloat(scope, get(scope, "min", Double.NEGATIVE_INFINITY)),
				proportion = Cast.asFloat(scope, get(scope, "proportion", 1));
		// Width comes from the largest grid_x and height from the cell count, so the cells must
		// fill a full rectangle; dot_product mirrors every kernel offset.
		int sign = "dot_product".equals(get(scope, "method", null)) ? -1 : 1,
				radius = (Integer) get(scope, "radius", 1), side = 2 * radius + 1,
				w = cells.stream().mapToInt(c -> (Integer) c.get("grid_x")).max().getAsInt() + 1,
				h = cells.size() / w;
		double[][] kernel = matrix == null ? new double[side][side] : matrix.data(), values = new double[h][w],
				mask = ((IMatrix) get(scope, "mask", new IMatrix(new double[h][w]))).data();
		if (matrix == null) {
			// Radius 1 and proportion 0.4 give 0.05 on each of the 8 neighbours and 0.6 at the
			// centre, so the weights sum to 1.
			for (var row : kernel) { Arrays.fill(row, proportion / (side * side - 1)); }
			kernel[radius][radius] = 1 - proportion;
		}
		for (var c : cells) {
			values[(Integer) c.get("grid_y")][(Integer) c.get("grid_x")] = Cast.asFloat(scope, c.get(var));
		}
		for (int cycle = (Integer) get(scope, "cycle_length", 1); cycle > 0; cycle--) {
			// Each round reads values and writes next, so no update sees another made in the same
			// round.
			var next = Arrays.stream(values).map(double[]::clone).toArray(double[][]::new);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					var v = values[y][x];
					// Masked cells (negative mask) neither send nor receive but keep their value.
					if (mask[y][x] < 0) { continue; }
					// The whole value leaves first and returns only through the kernel's centre
					// weight.
					if (!gradient) { next[y][x] -= v; }
					for (int i = 0; i < kernel.length; i++) {
						for (int j = 0; j < kernel[i].length; j++) {
							// The kernel centre maps to offset 0; with dot_product the sign flips,
							// so kernel [[0,0,1]] moves values one column left instead of right.
							int ty = y + sign * (i - kernel.length / 2), tx = x + sign * (j - kernel[i].length / 2);
							boolean takes = ty >= 0 && ty < h && tx >= 0 && tx < w && mask[ty][tx] >= 0;
							if (gradient && takes) {
								// Kernel weights are unused here; only the kernel's size decides
								// which cells are reached.
								next[ty][tx] = Math.max(next[ty][tx], v - variation);
							} else if (!gradient && (takes || avoid)) {
								// A share aimed outside the grid or at a masked cell stays in the
								// source cell with avoid_mask and is otherwise lost.
								next[takes ? ty : y][takes ? tx : x] += v * kernel[i][j];
							}
						}
					}
				}
			}
			for (var row : next) {
				// Values below min become 0, not min.
				for (int x = 0; x < w; x++) { if (row[x] < min) { row[x] = 0; } }
			}
			values = next;
		}
		for (var c : cells) {
			c.put(var, values[(Integer) c.get("grid_y")][(Integer) c.get("grid_x")]);
		}
	}

}
