package es.calteto.mare.common.mln.businessdefinition;

/**
 * Encapsulates a Business definition
 */
public interface IMareBusinessDef
{
}
