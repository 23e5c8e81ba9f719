package app.car;

/**
 * Marker interface; {@link Registry} keeps the last registered instance.
 */
public interface CarListenerHolder {
  /**
   * Only one listener is kept. Each setListener call replaces the previous one, null included.
   */
  final static class Registry {
    private static CarListenerHolder listener;
    static final Registry instance = new Registry();

    private Registry() { }

    public static final void setListener(CarListenerHolder listener) {
      Registry.listener = listener;
    }
  }

}
