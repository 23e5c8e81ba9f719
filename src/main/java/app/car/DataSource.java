/*
 * Marker interface; its nested factory wraps a CarBaseManager in a DataSourceImpl.
 */
package app.car;

public interface DataSource {
   abstract class DataSourceFactory {
      public static DataSource create(CarBaseManager carService) {
         return new DataSourceImpl(carService);
      }
   }
}
