/*
 * Holds a rectangular grid of doubles, indexed by row and then column, with identity construction,
 * element access and matrix multiplication.
 */
package com.solvevia.multi_measures.math;

/**
 * Simple matrix class.
 */
public final class Matrix2 {
	private final int cols, rows;
	private final double data[][];

	public Matrix2(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		data = new double[rows][cols];
	}

	public Matrix2(double data[][]) {
		rows = data.length;
		// The column count comes from the first row, so an empty array throws and every row must
		// be at least that long.
		cols = data[0].length;
		this.data = new double[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				this.data[i][j] = data[i][j];
	}

	public static Matrix2 identity(int size) {
		final Matrix2 matrix = new Matrix2(size, size);
		for (int i = 0; i < size; i++)
			matrix.data[i][i] = 1;
		return matrix;
	}

	public double get(int x, int y) {
		return data[x][y];
	}

	/**
	 * Each result entry sums row i times column j; for example a 2×3 times a 3×4 gives a 2×4, and
	 * mismatched inner sizes throw.
	 */
	public Matrix2 multiply(Matrix2 right) {
		if (cols != right.rows)
			throw new RuntimeException("Illegal matrix dimensions.");
		final Matrix2 result = new Matrix2(rows, right.cols);
		for (int i = 0; i < result.rows; i++)
			for (int j = 0; j < result.cols; j++)
				for (int k = 0; k < cols; k++)
					result.data[i][j] += data[i][k] * right.data[k][j];
		return result;
	}

	public void set(int x, int y, double value) {
		data[x][y] = value;
	}
}
