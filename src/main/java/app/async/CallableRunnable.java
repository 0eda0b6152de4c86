/*
 * Adapts a Callable to a Runnable by running it once and reporting either its return value or the
 * Exception it throws to the given CompletableTask.
 */
package app.async;

import java.util.concurrent.Callable;

final class CallableRunnable implements Runnable {
  final Callable<?> callable;
  final CompletableTask listener;
  
  CallableRunnable(CompletableTask listener, Callable<?> callable) {
    this.listener = listener;
    this.callable = callable;
  }
  
  public final void run() {
    try {
      this.listener.setResult(this.callable.call());
    } catch (Exception e) {
      this.listener.setException(e);
    } catch (Throwable e) {
      // Non-Exception throwables are wrapped so the task always fails with an Exception
      this.listener.setException(new RuntimeException(e));
    } 
  }
}
