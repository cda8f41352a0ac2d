/*
 * Signals failures while building or processing a business definition, passing a message and
 * optionally the underlying cause up to the system-level exception base.
 */
package es.calteto.mare.common.mln.businessdefinition;

import es.calteto.mare.common.exception.MareSystemLevelException;

/**
 * Exception that can happen upon business definition processing
 */
public class BusinessDefinitionException extends MareSystemLevelException
{
    public BusinessDefinitionException(String message)
    {
        super(message);
    }

    public BusinessDefinitionException(String message, Throwable cause)
    {
        super(message,cause);
    }
}
