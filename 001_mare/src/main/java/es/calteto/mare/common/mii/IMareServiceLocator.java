/*
 * Marker type with no members; MareMii implements it.
 */
package es.calteto.mare.common.mii;

public interface IMareServiceLocator {
}
