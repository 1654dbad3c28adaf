package cn.jalvetix.trainfinder.model.item;

/**
 * A row of the map between railway cities and flight cities.
 */
public class TrainFlightCityMapItem extends Item {
}
