/*
 * Creates a framework Notification.Builder bound to the given context and notification channel id.
 */
package app.sysalia;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

  public static Notification.Builder createBuilder(Context context, String channel) {
    return new Notification.Builder(context, channel);
  }
}
