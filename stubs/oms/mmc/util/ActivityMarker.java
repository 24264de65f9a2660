// Stand-in for the maker's utility library (oms.mmc.util): marks the app's own activities.
package oms.mmc.util;

public interface ActivityMarker {
}
