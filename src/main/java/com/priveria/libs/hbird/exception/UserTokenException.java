/*
 * Checked exception whose string form is a fixed message, whatever message was given.
 */
package com.priveria.libs.hbird.exception;

public class UserTokenException extends Exception {

	private static final long serialVersionUID = 2587973912855012560L;
	
	public UserTokenException(){
		super();
	}
	
	public UserTokenException(String msg){
		super(msg);
	}
	
	@Override
	public String toString(){
		return "User Token is null.";
	}
}
