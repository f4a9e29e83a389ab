/*
 * Cancels the given RecordTask when its dialog is cancelled, passing true so the running task may
 * be interrupted.
 */
package com.dalsatra.hymusicsdk.record;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	
	private RecordTask task;

	CancelDialogListener(RecordTask task){
		this.task = task;
	}

	public final void onCancel(DialogInterface dialog) {
		// 对话框取消时取消录音任务
		task.cancel(true);
	}
}
