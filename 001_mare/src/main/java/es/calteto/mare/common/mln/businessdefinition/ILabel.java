package es.calteto.mare.common.mln.businessdefinition;

/**
 * Defines a label over a system object
 */
public interface ILabel
{
}
