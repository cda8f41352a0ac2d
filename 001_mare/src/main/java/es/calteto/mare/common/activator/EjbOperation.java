/*
 * Behaves exactly like ClassOperation and adds no fields or methods.
 */
package es.calteto.mare.common.activator;

public class EjbOperation extends ClassOperation {
}
