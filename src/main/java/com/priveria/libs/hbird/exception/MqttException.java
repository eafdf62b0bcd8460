/*
 * Checked exception for MQTT failures, created with or without a message.
 */
package com.priveria.libs.hbird.exception;

public class MqttException extends Exception {

	private static final long serialVersionUID = 2750750159473088512L;

	public MqttException(){
		super();
	}
	
	public MqttException(String msg){
		super(msg);
	}
}
