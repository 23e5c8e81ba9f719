/*
 * Sends a named command with a Bundle of arguments and returns an int.
 */
package app.car;

import android.os.Bundle;

interface RequestSender {
  int send(String cmd, Bundle args);
}
