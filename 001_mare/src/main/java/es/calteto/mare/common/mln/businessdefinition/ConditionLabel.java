/*
 * Label that pairs a condition with the data context it is evaluated against.
 */
package es.calteto.mare.common.mln.businessdefinition;

import es.calteto.mare.common.dts.IMareDTS;

/**
 * Defines the specialization for a label
 */
public class ConditionLabel extends Label
{
    public Condition getCondition()
    {
        return(condition);
    }

    public IMareDTS getDTS()
    {
        return(context);
    }

    public void setCondition(Condition param)
    {
        condition = param;
    }

    /**
     * Pushes the context into the condition as well, so setCondition must run first or this throws
     * a NullPointerException.
     */
    public void setDTS(IMareDTS param)
    {
        context = param;
        condition.setContext(param);
    }

    private Condition condition;
    private IMareDTS context;
}
