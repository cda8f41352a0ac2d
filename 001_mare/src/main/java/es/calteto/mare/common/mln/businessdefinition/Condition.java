/*
 * Abstract condition that subclasses evaluate to a boolean, carrying an expression string and a
 * data context that ConditionLabel injects before evaluation.
 */
package es.calteto.mare.common.mln.businessdefinition;

import es.calteto.mare.common.dts.IMareDTS;

/**
 * Provides an abstraction for the execution conditions to validate transitions
 * upon a particular logic instance
 */
public abstract class Condition implements ICondition
{
    public Condition()
    {
        this.value = value;
    }
    
    public Condition(String value)
    {
        this.value = value;
    }

    /**
     * Subclasses read value and context: DynamicCondition runs value as a script, while the fixed
     * true and false subclasses ignore both.
     */
    public abstract boolean evaluate()
        throws ConditionException;

    public IMareDTS getContext()
    {
        return(context);
    }

    public String getValue()
    {
        return(value);
    }

    public void setContext(IMareDTS param)
    {
        context = param;
    }

    public void setValue(String param)
    {
        value = param;
    }

    protected IMareDTS context;
    protected String value;
}
