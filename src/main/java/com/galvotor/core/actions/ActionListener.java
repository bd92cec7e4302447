/*
 * Receives an Action's outcome; the message may be null.
 */
package com.galvotor.core.actions;

public interface ActionListener
{
	public void actionDidSucceed(Action action, String message);

	public void actionDidFailed(Action action, String message);
}
