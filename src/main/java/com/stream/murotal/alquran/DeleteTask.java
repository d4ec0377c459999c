package com.stream.murotal.alquran;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a downloaded file off the main thread and tells its callback whether it went. */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	DeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
