/*
 * When executed, this Runnable processes a new RequestStep of the owning task, using step index 0
 * and the context's current request and callback.
 */
package anetwork.channel.unified;

class ReportTask implements Runnable {

    final RequestTask owner;

    ReportTask(RequestTask submitter) {
        this.owner = submitter;
    }

    @Override
    public void run() {
        owner.new RequestStep(0, owner.context.config.getRequest(), owner.context.callback).process(owner.context.config.getRequest(), owner.context.callback);
    }
}
