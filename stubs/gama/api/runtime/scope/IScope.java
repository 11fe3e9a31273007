package gama.api.runtime.scope;

import java.util.Map;

import org.apache.commons.math3.random.RandomGenerator;

/** Stand-in of the platform. */
public record IScope(Map<String, Object> agent, RandomGenerator random) {}
