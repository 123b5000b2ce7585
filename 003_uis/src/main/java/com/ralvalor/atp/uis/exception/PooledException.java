/*
 * Unchecked exception that carries only a message, with no cause or result code.
 */
package com.ralvalor.atp.uis.exception;

public class PooledException extends RuntimeException {

	public PooledException(String message){
		super(message);
	}
}
