/*
 * Stores the first outcome only: both setters run under the object's lock and check complete, so
 * the first call wins and any later one returns false without changing anything.
 */
package app.async;

/**
 * A task that completes once, with either a result or an exception, and keeps it. Later
 * completions are ignored.
 */
class CompletableTask {
  boolean complete;
  Object result;
  Exception exception;

  synchronized boolean setResult(Object result) {
    if (this.complete) {
      return false;
    }
    this.complete = true;
    this.result = result;
    return true;
  }

  synchronized boolean setException(Exception exception) {
    if (this.complete) {
      return false;
    }
    this.complete = true;
    this.exception = exception;
    return true;
  }
}
