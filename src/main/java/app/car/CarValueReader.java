package app.car;

import android.os.Bundle;

/**
 * Reads values from the car service by sending value requests.
 */
public class CarValueReader implements CarListenerHolder {
  private final RequestSender sender;

  /**
   * Constructing a reader makes it the Registry's listener, replacing whichever instance was
   * registered before.
   */
  CarValueReader(RequestSender sender) {
    this.sender = sender;
    Registry.setListener(this);
  }

  /**
   * Value type sent with a value request.
   */
  public static enum ValueType {
    UNKNOWN,
    NULL,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    STRING,
    BUNDLE,
    PARCELABLE,
    BOOLEAN_ARRAY,
    BYTE_ARRAY,
    INT_ARRAY,
    LONG_ARRAY,
    FLOAT_ARRAY,
    DOUBLE_ARRAY,
    STRING_ARRAY,
    PARCELABLE_ARRAY
  }

  /**
   * Sends a request to query a value.
   * @param key value key
   * @param type value type
   * @return the request bundle, which carries the answer under "value"; null for a null key
   */
  private final Bundle sendRequest(String key, ValueType type) {
    if (null == key) return null;
    Bundle bundle = new Bundle();
    bundle.putString("key", key);
    // The type travels as the enum ordinal, so reordering or inserting ValueType constants changes
    // what the service receives.
    bundle.putInt("type", type.ordinal());
    sender.send("request.dm.get_value", bundle);
    return bundle;
  }

  /**
   * Reads a bundle value.
   * @param key value key
   * @return the value, can be null
   */
  public final Bundle getBundleValue(String key) {
    Bundle bundle = sendRequest(key, ValueType.BUNDLE);
    return null == bundle ? null : bundle.getBundle("value");
  }

  /**
   * Reads an integer value.
   * @param key value key
   * @param defaultValue default value
   */
  public final int getIntValue(String key, int defaultValue) {
    Bundle bundle = sendRequest(key, ValueType.INT);
    // defaultValue is returned when the bundle holds no int under "value".
    return null == bundle ? defaultValue : bundle.getInt("value", defaultValue);
  }

}
