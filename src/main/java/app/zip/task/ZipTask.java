/*
 * Runs a zip operation either on the caller's thread or on a supplied executor, keeping a
 * ProgressMonitor in step. execute resets the monitor to busy and records the operation. For
 * background runs it also computes total work up front and then submits the job.
 * executeWithMonitor marks the monitor finished or failed and rethrows any failure as a
 * ZipException. In the background that exception is swallowed after being reported, and the
 * executor is shut down after its single job.
 */
package app.zip.task;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import net.lingala.zip4j.exception.ZipException;

import progress.ProgressMonitor;

public abstract class ZipTask<T> {
	private final ProgressMonitor progressMonitor;
	private final boolean runInBackground;
	private final ExecutorService executor;
	public ZipTask(Params params) {
		this.progressMonitor = params.progressMonitor;
		this.runInBackground = params.runInBackground;
		this.executor = params.executor;
	}

	protected abstract long calculateTotalWork(T task) throws ZipException;
	protected abstract void doWork(T task, ProgressMonitor progressMonitor) throws IOException;
	protected abstract ProgressMonitor.Operation getResultStatus();
	private void initTask() {
		progressMonitor.reset();
		progressMonitor.setState(ProgressMonitor.State.BUSY);
		progressMonitor.setOperation(getResultStatus());
	}
	private void executeWithMonitor(final T task, final ProgressMonitor monitor) throws ZipException {
		try {
			this.doWork(task, monitor);
			monitor.finish();
		}
		catch(ZipException e) {
			monitor.fail(e);
			throw e;
		}
		catch (Exception e) {
			monitor.fail(e);
			throw new ZipException(e);
		}
	}
	public void execute(final T task) throws ZipException {
		// Only background runs refuse to start while the monitor is busy; foreground runs reset it
		// regardless.
		if (runInBackground && ProgressMonitor.State.BUSY.equals(progressMonitor.getState())) {
			throw new ZipException("invalid operation - Zip4j is in busy state");
		}
		this.initTask();
		if (runInBackground) {
			// Total work is computed on the calling thread, so its exceptions reach the caller
			// before anything is submitted.
			long totalWork = this.calculateTotalWork(task);
			progressMonitor.setTotalWork(totalWork);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						executeWithMonitor(task, progressMonitor);
					}
					catch(ZipException e) {
						// the failure has already been reported to the progress monitor
					}
					finally {
						executor.shutdown();
					}
				}
			});
		}
		else {
			executeWithMonitor(task, progressMonitor);
		}
	}
	/**
	 * Sets status CANCELLED and state READY before throwing. The exception then passes through
	 * executeWithMonitor, which also reports it to the monitor through fail.
	 */
	protected void checkCancelled() throws ZipException {
		if (progressMonitor.isCancelRequested()) {
			progressMonitor.setStatus(ProgressMonitor.Status.CANCELLED);
			progressMonitor.setState(ProgressMonitor.State.READY);
			throw new ZipException("Task cancelled", ZipException.Type.TASK_CANCELLED_EXCEPTION);
		}
	}
	public static class Params {
		private final ExecutorService executor;
		private final boolean runInBackground;
		private final ProgressMonitor progressMonitor;
		public Params(ExecutorService executor, boolean runInBackground, ProgressMonitor progressMonitor) {
			this.executor = executor;
			this.runInBackground = runInBackground;
			this.progressMonitor = progressMonitor;
		}
	}
}
