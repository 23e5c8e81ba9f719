package app.car;

/**
 * Stand-in for the head unit's car-control handle (a host service interface): the project only
 * holds it, through LauncherManagerWrapper, and calls nothing on it.
 */
public interface CarControl {
}
