/*
 * Checks that CallableRunnable.run hands a callable's value or exception to its CompletableTask,
 * wraps a thrown Error in a RuntimeException with the error as cause, and that a later
 * setException leaves a completed task unchanged.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

public class CallableRunnableTest {
  @Test
  public void handsTheResultOrTheFailureToTheTask() {
    CompletableTask value = new CompletableTask();
    new CallableRunnable(value, () -> 42).run();
    assertEquals(42, value.result);
    assertNull(value.exception);

    IOException failure = new IOException("disk");
    CompletableTask exception = new CompletableTask();
    new CallableRunnable(exception, () -> { throw failure; }).run();
    assertSame(failure, exception.exception);

    AssertionError error = new AssertionError("broken");
    CompletableTask wrapped = new CompletableTask();
    new CallableRunnable(wrapped, () -> { throw error; }).run();
    // An AssertionError is not an Exception, so it can reach the exception field only wrapped.
    assertEquals(RuntimeException.class, wrapped.exception.getClass());
    assertSame(error, wrapped.exception.getCause());

    // a completed task keeps its first outcome
    value.setException(failure);
    assertEquals(42, value.result);
    assertNull(value.exception);
  }
}
