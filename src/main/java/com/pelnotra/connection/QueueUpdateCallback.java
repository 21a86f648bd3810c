/*
 * Callback told through queueUpdated about a DataQueue. It carries an update trigger time that can
 * be read and replaced at any time.
 */
package com.pelnotra.connection;

import java.util.Date;

public abstract class QueueUpdateCallback {
	
	private Date updateTrigger;

	public QueueUpdateCallback(Date updateTrigger) {
		this.setUpdateTrigger(updateTrigger);
	}
	
	public abstract void queueUpdated(DataQueue queue);

	public Date getUpdateTrigger() {
		return updateTrigger;
	}

	public void setUpdateTrigger(Date updateTrigger) {
		this.updateTrigger = updateTrigger;
	}

}
