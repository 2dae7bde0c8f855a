/*
 * Multiplies two libGDX 4x4 matrices with every term written out. The product goes either into a
 * third Matrix4 or, as 16 floats, into a FloatBuffer that is left ready to read. Both methods
 * index the val arrays through the M constants, which follow libGDX's column-major layout, so the
 * buffer receives the product in the same order as a Matrix4's own val array. Neither method
 * allocates or keeps state between calls.
 */
package fabrica.utils;

import com.badlogic.gdx.math.Matrix4;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class MatrixUtils
{
	/**
	 * Each constant Mrc names row r and column c and equals c * 4 + r; for example M12 is 2 * 4 +
	 * 1 = 9, and M03, the last column of row 0, is 12.
	 */
	public static final int M00 = 0;
	public static final int M01 = 4;
	public static final int M02 = 8;
	public static final int M03 = 12;
	public static final int M10 = 1;
	public static final int M11 = 5;
	public static final int M12 = 9;
	public static final int M13 = 13;
	public static final int M20 = 2;
	public static final int M21 = 6;
	public static final int M22 = 10;
	public static final int M23 = 14;
	public static final int M30 = 3;
	public static final int M31 = 7;
	public static final int M32 = 11;
	public static final int M33 = 15;
	
	/**
	 * Stores mata times matb in tmp, with each entry being row r of mata dotted with column c of
	 * matb. tmp must be a different object from both inputs, because entries are stored one at a
	 * time while later lines still read the inputs; if tmp were mata, later rows would mix new
	 * values with original ones.
	 */
	public static void mul(Matrix4 tmp, Matrix4 mata, Matrix4 matb)
	{
		// Example: if mata is the identity, only mata.val[M00] is 1 in this row and the other
		// three are 0, so tmp gets matb.val[M00]; every entry works the same way, so tmp ends up
		// equal to matb.
		tmp.val[M00] = mata.val[M00] * matb.val[M00] + mata.val[M01] * matb.val[M10] + mata.val[M02] * matb.val[M20] + mata.val[M03] * matb.val[M30];
		tmp.val[M01] = mata.val[M00] * matb.val[M01] + mata.val[M01] * matb.val[M11] + mata.val[M02] * matb.val[M21] + mata.val[M03] * matb.val[M31];
		tmp.val[M02] = mata.val[M00] * matb.val[M02] + mata.val[M01] * matb.val[M12] + mata.val[M02] * matb.val[M22] + mata.val[M03] * matb.val[M32];
		tmp.val[M03] = mata.val[M00] * matb.val[M03] + mata.val[M01] * matb.val[M13] + mata.val[M02] * matb.val[M23] + mata.val[M03] * matb.val[M33];
		tmp.val[M10] = mata.val[M10] * matb.val[M00] + mata.val[M11] * matb.val[M10] + mata.val[M12] * matb.val[M20] + mata.val[M13] * matb.val[M30];
		tmp.val[M11] = mata.val[M10] * matb.val[M01] + mata.val[M11] * matb.val[M11] + mata.val[M12] * matb.val[M21] + mata.val[M13] * matb.val[M31];
		tmp.val[M12] = mata.val[M10] * matb.val[M02] + mata.val[M11] * matb.val[M12] + mata.val[M12] * matb.val[M22] + mata.val[M13] * matb.val[M32];
		tmp.val[M13] = mata.val[M10] * matb.val[M03] + mata.val[M11] * matb.val[M13] + mata.val[M12] * matb.val[M23] + mata.val[M13] * matb.val[M33];
		tmp.val[M20] = mata.val[M20] * matb.val[M00] + mata.val[M21] * matb.val[M10] + mata.val[M22] * matb.val[M20] + mata.val[M23] * matb.val[M30];
		tmp.val[M21] = mata.val[M20] * matb.val[M01] + mata.val[M21] * matb.val[M11] + mata.val[M22] * matb.val[M21] + mata.val[M23] * matb.val[M31];
		tmp.val[M22] = mata.val[M20] * matb.val[M02] + mata.val[M21] * matb.val[M12] + mata.val[M22] * matb.val[M22] + mata.val[M23] * matb.val[M32];
		tmp.val[M23] = mata.val[M20] * matb.val[M03] + mata.val[M21] * matb.val[M13] + mata.val[M22] * matb.val[M23] + mata.val[M23] * matb.val[M33];
		tmp.val[M30] = mata.val[M30] * matb.val[M00] + mata.val[M31] * matb.val[M10] + mata.val[M32] * matb.val[M20] + mata.val[M33] * matb.val[M30];
		tmp.val[M31] = mata.val[M30] * matb.val[M01] + mata.val[M31] * matb.val[M11] + mata.val[M32] * matb.val[M21] + mata.val[M33] * matb.val[M31];
		tmp.val[M32] = mata.val[M30] * matb.val[M02] + mata.val[M31] * matb.val[M12] + mata.val[M32] * matb.val[M22] + mata.val[M33] * matb.val[M32];
		// For affine matrices, row 3 of mata is 0,0,0,1 and matb.val[M33] is 1, so this entry
		// comes out as 1.
		tmp.val[M33] = mata.val[M30] * matb.val[M03] + mata.val[M31] * matb.val[M13] + mata.val[M32] * matb.val[M23] + mata.val[M33] * matb.val[M33];
	}
	
	/**
	 * Computes the same product and puts it at tmp's current position in index order 0 to 15,
	 * which walks down each column in turn to match the M constants. tmp needs at least 16 floats
	 * remaining, or put throws BufferOverflowException partway through. The final flip sets the
	 * limit to the end of the written values and the position to 0. Calling flip through Buffer
	 * binds to Buffer.flip(), whose signature is the same on every Java version.
	 */
	public static void mul(FloatBuffer tmp, Matrix4 mata, Matrix4 matb)
	{
		// Expanded loops
		
		// 0
		tmp.put(mata.val[M00] * matb.val[M00] + mata.val[M01] * matb.val[M10] + mata.val[M02] * matb.val[M20] + mata.val[M03] * matb.val[M30]);
		// 1
		tmp.put(mata.val[M10] * matb.val[M00] + mata.val[M11] * matb.val[M10] + mata.val[M12] * matb.val[M20] + mata.val[M13] * matb.val[M30]);
		// 2
		tmp.put(mata.val[M20] * matb.val[M00] + mata.val[M21] * matb.val[M10] + mata.val[M22] * matb.val[M20] + mata.val[M23] * matb.val[M30]);
		// 3
		tmp.put(mata.val[M30] * matb.val[M00] + mata.val[M31] * matb.val[M10] + mata.val[M32] * matb.val[M20] + mata.val[M33] * matb.val[M30]);
		// 4
		tmp.put(mata.val[M00] * matb.val[M01] + mata.val[M01] * matb.val[M11] + mata.val[M02] * matb.val[M21] + mata.val[M03] * matb.val[M31]);
		// 5
		tmp.put(mata.val[M10] * matb.val[M01] + mata.val[M11] * matb.val[M11] + mata.val[M12] * matb.val[M21] + mata.val[M13] * matb.val[M31]);
		// 6
		tmp.put(mata.val[M20] * matb.val[M01] + mata.val[M21] * matb.val[M11] + mata.val[M22] * matb.val[M21] + mata.val[M23] * matb.val[M31]);
		// 7
		tmp.put(mata.val[M30] * matb.val[M01] + mata.val[M31] * matb.val[M11] + mata.val[M32] * matb.val[M21] + mata.val[M33] * matb.val[M31]);
		// 8
		tmp.put(mata.val[M00] * matb.val[M02] + mata.val[M01] * matb.val[M12] + mata.val[M02] * matb.val[M22] + mata.val[M03] * matb.val[M32]);
		// 9
		tmp.put(mata.val[M10] * matb.val[M02] + mata.val[M11] * matb.val[M12] + mata.val[M12] * matb.val[M22] + mata.val[M13] * matb.val[M32]);
		// 10
		tmp.put(mata.val[M20] * matb.val[M02] + mata.val[M21] * matb.val[M12] + mata.val[M22] * matb.val[M22] + mata.val[M23] * matb.val[M32]);
		// 11
		tmp.put(mata.val[M30] * matb.val[M02] + mata.val[M31] * matb.val[M12] + mata.val[M32] * matb.val[M22] + mata.val[M33] * matb.val[M32]);
		// 12
		tmp.put(mata.val[M00] * matb.val[M03] + mata.val[M01] * matb.val[M13] + mata.val[M02] * matb.val[M23] + mata.val[M03] * matb.val[M33]);
		// 13
		tmp.put(mata.val[M10] * matb.val[M03] + mata.val[M11] * matb.val[M13] + mata.val[M12] * matb.val[M23] + mata.val[M13] * matb.val[M33]);
		// 14
		tmp.put(mata.val[M20] * matb.val[M03] + mata.val[M21] * matb.val[M13] + mata.val[M22] * matb.val[M23] + mata.val[M23] * matb.val[M33]);
		// 15
		tmp.put(mata.val[M30] * matb.val[M03] + mata.val[M31] * matb.val[M13] + mata.val[M32] * matb.val[M23] + mata.val[M33] * matb.val[M33]);
		
		// Prepare the buffer for reading
		((Buffer) tmp).flip();
	}
}
