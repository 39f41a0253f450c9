package com.amap.api.maps.model;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): a marker added to a map,
 * kept as an object (nothing is drawn). Its info window is the view the map's InfoWindowAdapter
 * gives for it; one info window is shown at a time.
 */
public class Marker {

    /**
     * The map that holds the marker and its info window.
     */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void removeMarker(Marker marker);
    }

    private final Owner owner;
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean flat;

    /**
     * Made by AMap.addMarker from a snapshot of the options.
     */
    public Marker(Owner owner, MarkerOptions options, String id) {
        this.owner = owner;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.flat = options.isFlat();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    public void remove() {
        owner.removeMarker(this);
    }

    @Override
    public String toString() {
        return id + " " + position + " \"" + title + "\" \"" + snippet + "\" " + icon
                + (flat ? " flat" : "") + " anchor " + anchorU + "," + anchorV;
    }
}
