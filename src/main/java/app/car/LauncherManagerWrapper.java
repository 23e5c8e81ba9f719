package app.car;

public class LauncherManagerWrapper implements ManagerHandle {
  private CarBaseManager manager;
  private LauncherManagerWrapper(CarBaseManager manager) {
    this.manager = manager;
  }

  /**
   * Every call returns a new wrapper around the given manager, and nothing is cached.
   */
  public static ManagerHandle create(CarBaseManager manager) {
    return new LauncherManagerWrapper(manager);
  }

}
