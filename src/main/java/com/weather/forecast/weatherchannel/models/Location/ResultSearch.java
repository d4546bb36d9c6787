package com.weather.forecast.weatherchannel.models.Location;

import java.util.List;

/**
 * A place search answer: its "results" list, each read as an {@link Address}.
 */
public class ResultSearch {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
