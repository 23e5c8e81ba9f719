/*
 * Adapts a CarBaseManager to CarControl; instances are made only through create.
 */
package app.car;

public class LauncherManagerWrapper implements CarControl {
  private CarBaseManager manager;
  private LauncherManagerWrapper(CarBaseManager manager) {
    this.manager = manager;
  }

  public static CarControl create(CarBaseManager manager) {
    return new LauncherManagerWrapper(manager);
  }

}
