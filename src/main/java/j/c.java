package j;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * close and flush do nothing, so repeated calls have no effect.
 */
public final class c implements Closeable, Flushable {

  j.a0.c e;

  @Override
  public void close() throws IOException {
  }

  @Override
  public void flush() throws IOException {
  }
}
