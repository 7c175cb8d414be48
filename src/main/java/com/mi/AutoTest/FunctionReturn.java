/*
 * Holds a return code, -1 by default, and a message, empty by default.
 */
package com.mi.AutoTest;

public class FunctionReturn {
	public FunctionReturn(){
		mReturnCode = -1;
		mReturnString = "";
	}
	public int mReturnCode;
	public String mReturnString;
}
