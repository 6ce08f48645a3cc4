/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.belmemex.cancersurveillance;

@SuppressWarnings("UnusedDeclaration")
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.belmemex.cancersurveillance.permission.C2D_MESSAGE";
	}
}
