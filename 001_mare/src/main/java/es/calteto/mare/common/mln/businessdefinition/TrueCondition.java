package es.calteto.mare.common.mln.businessdefinition;

/**
 * A predefined condition that always evaluates to true
 */
public class TrueCondition extends Condition
{
    public TrueCondition()
    {
        super("true");
    }
    
    /**
     * Always true; the context is never read.
     */
    public boolean evaluate()
    {
        return(true);
    }
}
