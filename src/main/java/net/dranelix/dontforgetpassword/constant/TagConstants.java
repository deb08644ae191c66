/*
 * Holds a single public string constant, TAG, for shared use.
 */
package net.dranelix.dontforgetpassword.constant;

public class TagConstants {

	public static final String TAG = "dontforgetpassword";

}
