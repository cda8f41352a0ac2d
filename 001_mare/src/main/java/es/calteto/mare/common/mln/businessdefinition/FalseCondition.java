package es.calteto.mare.common.mln.businessdefinition;

/**
 * A predefined condition that always evaluates to false
 */
public class FalseCondition extends Condition
{
    public FalseCondition()
    {
        super("false");
    }
    
    /**
     * Ignores both the context and the value, and never throws.
     */
    public boolean evaluate()
    {
        return(false);
    }
}
