/*
 * When executed, this Runnable runs the pending task stored in the owning request's context.
 */
package anetwork.channel.unified;

class ForwardTask implements Runnable {

	final RequestTask owner;

	ForwardTask(RequestTask submitter) {
		this.owner = submitter;
	}

	@Override
	public void run() {
		owner.context.pendingTask.run();
	}
}
