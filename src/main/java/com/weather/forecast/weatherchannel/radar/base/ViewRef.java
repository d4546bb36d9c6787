package com.weather.forecast.weatherchannel.radar.base;

/**
 * Base class for a presenter holding a reference to its view.
 *
 * @param <V> type of the view
 */
public abstract class ViewRef<V extends BaseView> {

    private V view;

    /**
     * Stores the view reference.
     *
     * @param view the view to hold.
     */
    public void setView(V view) {
        // Passing null has the same effect as clearView.
        this.view = view;
    }

    /**
     * Drops the view reference.
     */
    public void clearView() {
        view = null;
    }

    /**
     * @return the held view, {@code null} if none is set.
     */
    public V getView() {
        return view;
    }
}
