package es.calteto.mare.common.mln.businessdefinition;

/**
 * Defines a process activity
 */
public interface IActivity
{
}
