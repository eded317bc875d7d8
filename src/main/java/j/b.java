package j;

public interface b {
  /**
   * Implementations may return null; the shared default a always does.
   */
  u a(y request, w chain);

  /** Default instance that always returns null. */
  b a = new b() {
    @Override
    public u a(y request, w chain) {
      return null;
    }
  };
}
