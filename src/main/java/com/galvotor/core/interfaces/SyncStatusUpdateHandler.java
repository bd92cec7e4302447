/*
 * Callbacks told when a sync starts, finishes or fails.
 */
package com.galvotor.core.interfaces;

public interface SyncStatusUpdateHandler {	
	public void onSyncStarted();
	
	public void onSyncFinished();
	
	public void onSyncFailed();
}
