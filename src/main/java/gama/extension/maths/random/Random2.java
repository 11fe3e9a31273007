/*
 * Samples and densities of exponential, gamma, log-normal and Weibull laws, each built on the
 * scope's random generator, plus truncated draws by inverse-CDF sampling between two bounds.
 * Overloads taking an extra x return the density at x instead of a draw.
 */
package gama.extension.maths.random;

import org.apache.commons.math3.distribution.*;

import gama.api.runtime.scope.IScope;

/** Laws of a rate or of a shape and scale, then x or the bounds. */
public class Random2 {

	private static Double truncated(IScope scope, RealDistribution d, Double min, Double max) {
		var low = d.cumulativeProbability(min);
		// Draws u uniformly between F(min) and F(max) and returns F⁻¹(u). Example: Weibull shape
		// 2, scale 1 has F(x) = 1 − e^(−x²), so bounds 0.5 and 0.8 give u in [0.221, 0.473) and a
		// result in [0.5, 0.8).
		return d.inverseCumulativeProbability(low + scope.random().nextDouble() * (d.cumulativeProbability(max) - low));
	}

	public static Double OpExpDist(IScope scope, Double rate) {
		// The library takes the mean, so rate 2 gives mean 0.5.
		return new ExponentialDistribution(scope.random(), 1 / rate).sample();
	}

	public static Double OpExpDistDensity(IScope scope, Double rate, Double x) {
		// Computes rate·e^(−rate·x): rate 2 at x = 0.5 gives 2e^(−1) ≈ 0.736.
		return new ExponentialDistribution(scope.random(), 1 / rate).density(x);
	}

	public static Double OpGammaDist(IScope scope, Double shape, Double scale) {
		// Mean is shape·scale, so 2 and 3 give 6.
		return new GammaDistribution(scope.random(), shape, scale).sample();
	}

	public static Double OpGammaDist(IScope scope, Double shape, Double scale, Double x) {
		return new GammaDistribution(scope.random(), shape, scale).density(x);
	}

	public static Double OpLogNormalDist(IScope scope, Double shape, Double scale) {
		// The library wants (scale, shape), hence the swap: scale is the mean of ln X and shape
		// its standard deviation, so shape 0.5 and scale 0 give mean e^0.125 ≈ 1.13.
		return new LogNormalDistribution(scope.random(), scale, shape).sample();
	}

	public static Double OpLogNormalDist(IScope scope, Double shape, Double scale, Double x) {
		return new LogNormalDistribution(scope.random(), scale, shape).density(x);
	}

	public static Double OpWeibullDist(IScope scope, Double shape, Double scale) {
		// Shape 2 and scale 1 give mean Γ(1.5) ≈ 0.886.
		return new WeibullDistribution(scope.random(), shape, scale).sample();
	}

	public static Double OpWeibullDistDensity(IScope scope, Double shape, Double scale, Double x) {
		return new WeibullDistribution(scope.random(), shape, scale).density(x);
	}

	public static Double OpWeibullTruncDist(IScope scope, Double shape, Double scale, Double min, Double max) {
		return truncated(scope, new WeibullDistribution(scope.random(), shape, scale), min, max);
	}

	public static Double OpWeibullTruncDist(IScope scope, Double shape, Double scale, Double bound, Boolean isMax) {
		// isMax true draws in [0, bound]; false draws from bound up to Double.MAX_VALUE, where the
		// CDF is 1.
		return OpWeibullTruncDist(scope, shape, scale, isMax ? 0 : bound, isMax ? bound : Double.MAX_VALUE);
	}

	public static Double OpGammaTruncDist(IScope scope, Double shape, Double scale, Double min, Double max) {
		return truncated(scope, new GammaDistribution(scope.random(), shape, scale), min, max);
	}

	public static Double OpGammaTruncDist(IScope scope, Double shape, Double scale, Double bound, Boolean isMax) {
		// Same bound rule as the Weibull form.
		return OpGammaTruncDist(scope, shape, scale, isMax ? 0 : bound, isMax ? bound : Double.MAX_VALUE);
	}

	public static Double OpLogNormalTruncDist(IScope scope, Double shape, Double scale, Double min, Double max) {
		return truncated(scope, new LogNormalDistribution(scope.random(), scale, shape), min, max);
	}

	public static Double OpLogNormalTruncDist(IScope scope, Double shape, Double scale, Double bound, Boolean isMax) {
		// Same bound rule as the Weibull form.
		return OpLogNormalTruncDist(scope, shape, scale, isMax ? 0 : bound, isMax ? bound : Double.MAX_VALUE);
	}

}
