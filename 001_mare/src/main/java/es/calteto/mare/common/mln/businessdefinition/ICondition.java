package es.calteto.mare.common.mln.businessdefinition;

/**
 * Conditions interface
 */
public interface ICondition
{
}
