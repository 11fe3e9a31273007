/*
 * Registers the mathematics extension's GAML symbols and operators with the platform by calling
 * inherited registration helpers. Four statement keywords are declared with their facets, and each
 * gets a factory that builds its statement object from a description. Matrix,
 * differential-equation and random-distribution operators are then bound to static methods of
 * MatrixOperators, SingleEquationStatement, SolveStatement and Random2. Each binding pairs a
 * reflected Method with a lambda that casts the raw arguments and calls that same method, so a
 * signature change must be made in both places.
 */
package gaml.additions.maths;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.additions.IGamaGetter;
import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.Cast;
import gama.api.runtime.scope.IScope;
import gama.api.types.matrix.IMatrix;
import gama.extension.maths.matrix.MatrixOperators;
import gama.extension.maths.ode.statements.SingleEquationStatement;
import gama.extension.maths.ode.statements.SolveStatement;
import gama.extension.maths.ode.statements.SystemOfEquationsStatement;
import gama.extension.maths.pde.diffusion.statements.DiffusionStatement;
import gama.extension.maths.random.Random2;

/**
 * Holds no fields; all registration goes through calls to the inherited helpers, so the class is
 * just an ordered list of declarations.
 */
public class GamlAdditions extends AbstractGamlAdditions {

	/**
	 * Symbols are registered before operators; any failed reflective lookup in initializeOperator
	 * propagates out as NoSuchMethodException and aborts the rest of the registration.
	 */
	@Override
	public void initialize() throws SecurityException, NoSuchMethodException {
		initializeSymbol();
		initializeOperator();
	}

	/**
	 * Declares four statement keywords: "=", "solve", "equation" and "diffuse". Each factory
	 * lambda receives the description built for one use of the keyword and wraps it in the
	 * matching statement class.
	 */
	public void initializeSymbol() {
		// A single equation with "left" and "right" facets; the name given after the facet list,
		// "right", is one of those two facets.
		_symbol(S("="), SingleEquationStatement.class, 2, F, F, F, F, T, F, F, F, S("equation"), AI,
				P(
						_facet("left", I(0), 0, 0, AS, F, F, F, F, AS, AS, AS),
						_facet("right", I(2), 0, 0, AS, F, F, F, F, AS, AS, AS)),
				"right", description -> new SingleEquationStatement(description));
		// Solve statement: "equation" is the only facet marked differently from the nine numeric
		// tuning facets (method, t0, tf, step sizes, tolerances, nSteps), which share one flag
		// pattern.
		_symbol(S("solve"), SolveStatement.class, 2, F, F, F, F, T, F, F, F, AS, I(3, 11),
				P(
						_facet("equation", I(-201), 0, 0, AS, F, F, F, F, AS, AS, AS),
						_facet("method", I(4), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("t0", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("tf", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("step_size", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("min_step", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("max_step", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("scalAbsoluteTolerance", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("scalRelativeTolerance", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("nSteps", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS)),
				"equation", description -> new SolveStatement(description));
		// A named system of equations whose "vars", "params" and "simultaneously" facets share the
		// same type code, with "simultaneously" alone carrying an extra value.
		_symbol(S("equation"), SystemOfEquationsStatement.class, 11, F, F, F, F, T, T, F, T, AS, I(0, 1),
				P(_facet("name", I(-201), 0, 0, AS, F, F, F, F, AS, AS, AS),
						_facet("vars", I(5), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("params", I(5), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("simultaneously", I(5), 14, 0, AS, T, F, F, F, AS, AS, AS)),
				"name", description -> new SystemOfEquationsStatement(description));
		// Diffusion statement. "method" and "propagation" each list their allowed strings, and the
		// same pairs are registered as constants just below.
		_symbol(S("diffuse"), DiffusionStatement.class, 2, F, F, F, F, T, F, F, F, AS, I(3, 11),
				P(_facet("var", I(-201), 0, 0, AS, F, F, F, F, AS, AS, AS),
						_facet("on", I(14, 31, 5), 0, 0, AS, F, F, F, F, AS, AS, AS),
						_facet("matrix", I(8), 2, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("method", I(-201), 0, 0, S("convolution", "dot_product"), T, F, F, F, AS, AS, AS),
						_facet("min", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("mask", I(8), 2, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("proportion", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("propagation", I(-200), 0, 0, S("diffusion", "gradient"), T, F, F, F, AS, AS, AS),
						_facet("radius", I(1), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("variation", I(2), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("cycle_length", I(1), 0, 0, AS, T, F, F, F, AS, AS, AS),
						_facet("avoid_mask", I(3), 0, 0, AS, T, F, F, F, AS, AS, AS)),
				"var", description -> new DiffusionStatement(description));
		// These constant strings must stay identical to the value lists given to the "method" and
		// "propagation" facets of "diffuse".
		_constants(S("convolution", "dot_product"), S("diffusion", "gradient"));
	}

	/**
	 * getMethod throws NoSuchMethodException if MatrixOperators, SingleEquationStatement,
	 * SolveStatement or Random2 lacks a public method with exactly the listed parameter classes.
	 */
	public void initializeOperator() throws SecurityException, NoSuchMethodException {
		// Unary getters receive the argument as Object; the (IMatrix) cast throws
		// ClassCastException if a non-matrix value reaches the lambda.
		_operator(S("transpose"), MatrixOperators.class.getMethod("transpose", SC, IM), null, AI, IM, T, -13, -299, -13,
				-13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> MatrixOperators.transpose(scope,
						(IMatrix) a),
				F);
		// Registered with LI as result type, unlike the other matrix operators.
		_operator(S("eigenvalues"), MatrixOperators.class.getMethod("getEigen", SC, IM), null, AI, LI, F, -13, 2, -13,
				-13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> MatrixOperators.getEigen(scope, (IMatrix) a),
				F);
		_operator(S("trace"), MatrixOperators.class.getMethod("getTrace", SC, IM), null, AI, D, F, -13, -13, -13, -13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> MatrixOperators.getTrace(scope, (IMatrix) a),
				F);
		// The "." operator is bound here only to two matrices; the binary getter casts both
		// operands before calling matrixMultiplication.
		_operator(S("."), MatrixOperators.class.getMethod("matrixMultiplication", SC, IM, IM), null, AI, IM, T, -13,
				-299, -13, -13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> MatrixOperators
						.matrixMultiplication(scope, (IMatrix) a, (IMatrix) b),
				F);
		// Two names, "determinant" and "det", share one registration and the same getDeterminant
		// method.
		_operator(S("determinant", "det"), MatrixOperators.class.getMethod("getDeterminant", SC, IM), null, AI, D, F,
				-13, -13, -13, -13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> MatrixOperators.getDeterminant(scope,
						(IMatrix) a),
				F);
		// Both append operators take two matrices and differ only in the MatrixOperators method
		// they call.
		_operator(S("append_vertically"), MatrixOperators.class.getMethod("opAppendVertically", SC, IM, IM), null, AI,
				IM, F, -13, -21, -13, -13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> MatrixOperators
						.opAppendVertically(scope, (IMatrix) a, (IMatrix) b),
				F);
		_operator(S("append_horizontally"), MatrixOperators.class.getMethod("opAppendHorizontally", SC, IM, IM), null, AI,
				IM, F, -13, -21, -13, -13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> MatrixOperators
						.opAppendHorizontally(scope, (IMatrix) a, (IMatrix) b),
				F);
		// Unlike the numeric operators below, matrix arguments are cast directly rather than
		// converted.
		_operator(S("inverse"), MatrixOperators.class.getMethod("inverse", SC, IM), null, AI, IM, T, -13, 2, -13, -13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> MatrixOperators.inverse(scope, (IMatrix) a),
				F);
		// For the float operators, Cast.asFloat converts each argument to a float value before the
		// call, matching the D parameter types used in getMethod.
		_operator(S("diff2"), SingleEquationStatement.class.getMethod("diff2", SC, D, D), null, AI, D, F, -13, -13, -13,
				-13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> SingleEquationStatement
						.diff2(scope, Cast.asFloat(scope, a), Cast.asFloat(scope, b)),
				F);
		// Passes the argument as an unevaluated IExpression rather than a value, so the method
		// receives the expression itself.
		_operator(S("internal_zero_order_equation"), SingleEquationStatement.class.getMethod("f", SC, IE), null, AI, D,
				F, -13, -13, -13, -13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> SingleEquationStatement.f(scope,
						(IExpression) a),
				F);
		_operator(S("diff"), SingleEquationStatement.class.getMethod("diff", SC, D, D), null, AI, D, F, -13, -13, -13,
				-13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> SingleEquationStatement
						.diff(scope, Cast.asFloat(scope, a), Cast.asFloat(scope, b)),
				F);
		// Both operands are passed to internal_integrated_value as IExpression objects, without
		// evaluation, and the result is registered as LI.
		_operator(S("internal_integrated_value"),
				SolveStatement.class.getMethod("internal_integrated_value", SC, IE, IE), null, AI, LI, F, -13, 2, -13,
				-13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> SolveStatement
						.internal_integrated_value(scope, (IExpression) a, (IExpression) b),
				F);
		// Single-argument exponential draw; the argument is converted with Cast.asFloat.
		_operator(S("exp_rnd"), Random2.class.getMethod("OpExpDist", SC, D), null, AI, D, F, -13, -13, -13, -13,
				(IGamaGetter.Unary) (final IScope scope, final Object a) -> Random2.OpExpDist(scope, Cast.asFloat(scope,
						a)),
				F);
		// Operators with three or more arguments use a lambda over an argument array, indexed from
		// 0 in declaration order. For example, lognormal_density(x, m, s) passes a[0], a[1] and
		// a[2].
		_operator(S("lognormal_density"), Random2.class.getMethod("OpLogNormalDist", SC, D, D, D), null, AI, D, F, -13,
				-13, -13, -13,
				(scope, a) -> Random2.OpLogNormalDist(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2])),
				F);
		_operator(S("exp_density"), Random2.class.getMethod("OpExpDistDensity", SC, D, D), null, AI, D, F, -13, -13, -13,
				-13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> Random2
						.OpExpDistDensity(scope, Cast.asFloat(scope, a), Cast.asFloat(scope, b)),
				F);
		_operator(S("gamma_density"), Random2.class.getMethod("OpGammaDist", SC, D, D, D), null, AI, D, F, -13, -13, -13,
				-13,
				(scope, a) -> Random2.OpGammaDist(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2])),
				F);
		_operator(S("weibull_trunc_rnd"), Random2.class.getMethod("OpWeibullTruncDist", SC, D, D, D, D), null, AI, D, F,
				-13, -13, -13, -13,
				(scope, a) -> Random2.OpWeibullTruncDist(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2]), Cast.asFloat(scope, a[3])),
				F);
		_operator(S("gamma_trunc_rnd"), Random2.class.getMethod("OpGammaTruncDist", SC, D, D, D, D), null, AI, D, F, -13,
				-13, -13, -13,
				(scope, a) -> Random2.OpGammaTruncDist(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2]), Cast.asFloat(scope, a[3])),
				F);
		// gamma_rnd and gamma_density both resolve to OpGammaDist, distinguished only by arity:
		// two floats here, three for the density.
		_operator(S("gamma_rnd"), Random2.class.getMethod("OpGammaDist", SC, D, D), null, AI, D, F, -13, -13, -13, -13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> Random2.OpGammaDist(scope,
						Cast.asFloat(scope, a), Cast.asFloat(scope, b)),
				F);
		_operator(S("lognormal_rnd"), Random2.class.getMethod("OpLogNormalDist", SC, D, D), null, AI, D, F, -13, -13,
				-13, -13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> Random2.OpLogNormalDist(
						scope, Cast.asFloat(scope, a), Cast.asFloat(scope, b)),
				F);

		// Second registration of weibull_trunc_rnd. Here the fourth argument is converted with
		// Cast.asBool and matched to a boolean overload, while the earlier one takes four floats,
		// so the name is overloaded by parameter type.
		_operator(S("weibull_trunc_rnd"), Random2.class.getMethod("OpWeibullTruncDist", SC, D, D, D, B), null, AI, D, F,
				-13, -13, -13, -13,
				(scope, a) -> Random2.OpWeibullTruncDist(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2]), Cast.asBool(scope, a[3])),
				F);
		_operator(S("weibull_rnd"), Random2.class.getMethod("OpWeibullDist", SC, D, D), null, AI, D, F, -13, -13, -13,
				-13,
				(IGamaGetter.Binary) (final IScope scope, final Object a, final Object b) -> Random2.OpWeibullDist(
						scope, Cast.asFloat(scope, a), Cast.asFloat(scope, b)),
				F);
		_operator(S("lognormal_trunc_rnd"), Random2.class.getMethod("OpLogNormalTruncDist", SC, D, D, D, D), null, AI, D,
				F, -13, -13, -13, -13, (scope, a) -> Random2.OpLogNormalTruncDist(scope, Cast.asFloat(scope, a[0]),
						Cast.asFloat(scope, a[1]), Cast.asFloat(scope, a[2]), Cast.asFloat(scope, a[3])),
				F);
		// Like weibull_trunc_rnd, gamma_trunc_rnd and lognormal_trunc_rnd each have a four-float
		// form and a form whose last argument is a boolean.
		_operator(S("gamma_trunc_rnd"), Random2.class.getMethod("OpGammaTruncDist", SC, D, D, D, B), null, AI, D, F, -13,
				-13, -13, -13,
				(scope, a) -> Random2.OpGammaTruncDist(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2]), Cast.asBool(scope, a[3])),
				F);
		_operator(S("lognormal_trunc_rnd"), Random2.class.getMethod("OpLogNormalTruncDist", SC, D, D, D, B), null, AI, D,
				F, -13, -13, -13, -13, (scope, a) -> Random2.OpLogNormalTruncDist(scope, Cast.asFloat(scope, a[0]),
						Cast.asFloat(scope, a[1]), Cast.asFloat(scope, a[2]), Cast.asBool(scope, a[3])),
				F);

		// Three-argument Weibull density; its parameters are converted to float in array order
		// before OpWeibullDistDensity is called.
		_operator(S("weibull_density"), Random2.class.getMethod("OpWeibullDistDensity", SC, D, D, D), null, AI, D, F, -13,
				-13, -13, -13,
				(scope, a) -> Random2.OpWeibullDistDensity(scope, Cast.asFloat(scope, a[0]), Cast.asFloat(scope, a[1]),
						Cast.asFloat(scope, a[2])),
				F);

	}

}
