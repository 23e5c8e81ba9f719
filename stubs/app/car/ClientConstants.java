package app.car;

/**
 * Stand-in for the head unit's client constants type (a host interface): RadioUtils only keeps an
 * empty instance of it.
 */
public interface ClientConstants {
}
