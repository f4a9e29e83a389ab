/*
 * Dismisses the RecordTask's progress dialog and then runs its onCancelled; when the dialog is
 * null it does nothing.
 */
package com.dalsatra.hymusicsdk.record;

final class DismissDialogRunnable implements Runnable {
	
	private RecordTask task;

	DismissDialogRunnable(RecordTask task){
		this.task = task;
	}

	@Override
	public final void run() {
		if (task.progressDialog != null) {
			task.progressDialog.dismiss();
			task.onCancelled();
		}
	}
}
