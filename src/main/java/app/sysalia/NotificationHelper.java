package app.sysalia;

public abstract class NotificationHelper {

  /**
   * Called before a notification channel or a notification on a channel is made. Both need API
   * 26, and the calls that follow do all the work, so nothing is left to prepare here.
   */
  public static void init() {
  }
}
