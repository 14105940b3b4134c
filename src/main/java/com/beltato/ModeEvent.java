/*
 * Event that carries the new factory-mode value from APP.setFactoryMode to listeners; obj holds
 * the same object as the event source.
 */
package com.beltato;

import java.util.EventObject;

public class ModeEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private Object obj;
	private boolean sFactory;
	public ModeEvent(Object source, boolean factoryModel) {
		super(source); 
		obj = source;
		sFactory=factoryModel;
	}
	
	public Object getObj( ) {
		return obj;
	}
	
	public boolean isFactoryModel( ) {
		return sFactory;
	}
	
}
