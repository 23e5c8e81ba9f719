/*
 * Keeps a CarBaseManager and its value reader, fetched once at construction; it adds no methods.
 */
package app.car;

class DataSourceImpl implements DataSource {
    private final CarValueReader dataHolder;
    private final CarBaseManager carService;

    DataSourceImpl(CarBaseManager carService) {
        this.carService = carService;
        this.dataHolder = carService.getDataSource();
    }

}
