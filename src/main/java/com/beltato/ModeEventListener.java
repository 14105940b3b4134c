/*
 * Callback that APP invokes with a ModeEvent each time factory mode flips.
 */
package com.beltato;

import java.util.EventListener;

public interface ModeEventListener extends EventListener {   
	public void handleEvent(ModeEvent e);
}
