/*
 * Exposes the build timestamp as a string constant for other code.
 */
package com.g5e;

public final class KDVersion {
	
    public static final String BUILD_DATE = "Nov 08 2013 18:25:31";
    
}
