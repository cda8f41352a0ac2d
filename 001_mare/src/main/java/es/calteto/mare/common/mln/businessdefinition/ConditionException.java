package es.calteto.mare.common.mln.businessdefinition;

import es.calteto.mare.common.exception.MareException;

/**
 * Exception raised when a condition can not be evaluated
 */
public class ConditionException extends MareException
{
    public ConditionException(String message, Throwable cause)
    {
        // Only the cause's message: BeanShell's EvalError is not serializable and the exception
        // may reach a remote client.
        super(message + ": " + cause.getMessage());
    }
}
