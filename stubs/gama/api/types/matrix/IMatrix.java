package gama.api.types.matrix;

/** Stand-in of the platform. */
public record IMatrix(double[][] data) {}
