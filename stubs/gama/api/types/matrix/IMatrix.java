package gama.api.types.matrix;

/** Stand-in of the platform: a matrix of floats. */
public record IMatrix(double[][] data) {}
