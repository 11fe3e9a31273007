/*
 * Matrix operators that turn an IMatrix's rows into a Commons Math RealMatrix, apply one library
 * operation and wrap the resulting array in a new IMatrix, so the library's dimension and
 * singularity errors reach the caller.
 */
package gama.extension.maths.matrix;

import java.util.*;
import java.util.stream.Stream;

import org.apache.commons.math3.linear.*;

import gama.api.runtime.scope.IScope;
import gama.api.types.matrix.IMatrix;

public class MatrixOperators {

	private static RealMatrix real(IMatrix m) {
		return MatrixUtils.createRealMatrix(m.data());
	}

	public static IMatrix transpose(IScope scope, IMatrix m) {
		return new IMatrix(real(m).transpose().getData());
	}

	public static List<Double> getEigen(IScope scope, IMatrix m) {
		// Only real parts are kept; [[1,2],[3,4]] gives (5 ± √33)/2, in the order the
		// decomposition returns them.
		return Arrays.stream(new EigenDecomposition(real(m)).getRealEigenvalues()).boxed().toList();
	}

	public static Double getTrace(IScope scope, IMatrix m) {
		return real(m).getTrace();
	}

	public static IMatrix matrixMultiplication(IScope scope, IMatrix a, IMatrix b) {
		return new IMatrix(real(a).multiply(real(b)).getData());
	}

	public static Double getDeterminant(IScope scope, IMatrix m) {
		// A singular matrix gives 0 rather than an error; [[1,2],[3,4]] gives −2.
		return new LUDecomposition(real(m)).getDeterminant();
	}

	public static IMatrix opAppendVertically(IScope scope, IMatrix a, IMatrix b) {
		// Stacks b's rows under a's; rebuilding through real() rejects rows of unequal length, so
		// both need the same column count.
		return new IMatrix(real(new IMatrix(Stream.concat(Arrays.stream(a.data()), Arrays.stream(b.data()))
				.toArray(double[][]::new))).getData());
	}

	public static IMatrix opAppendHorizontally(IScope scope, IMatrix a, IMatrix b) {
		// Transposing, stacking and transposing back puts b's columns to the right of a's, so both
		// need the same row count.
		return transpose(scope, opAppendVertically(scope, transpose(scope, a), transpose(scope, b)));
	}

	public static IMatrix inverse(IScope scope, IMatrix m) {
		// A singular matrix, such as all zeros, makes the solver throw.
		return new IMatrix(new LUDecomposition(real(m)).getSolver().getInverse().getData());
	}

}
