/*
 * Builds a notification channel from its id, display name and importance level.
 */
package app.sysalia;

import android.app.NotificationChannel;

public abstract class ChannelFactory {

  /**
   * NotificationChannel requires API 26.
   */
  public static NotificationChannel create(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
