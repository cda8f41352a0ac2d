/*
 * Runs the condition's value as a BeanShell script with the context bound to the variable dts, and
 * returns the script's boolean result.
 */
package es.calteto.mare.common.mln.businessdefinition;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * Evaluates a dynamic condition base upon the instance dts at hand.
 */
public class DynamicCondition extends Condition
{
    public DynamicCondition(String value)
    {
        super(value);
    }
    
    public boolean evaluate()
        throws ConditionException
    {
        try
        {
            Interpreter interpreter = new Interpreter();
            interpreter.set("dts",context);
            // The script must yield a Boolean; a script error is wrapped in ConditionException,
            // but any other result type fails this cast uncaught.
            Boolean res = (Boolean)interpreter.eval(value);
            return(res.booleanValue());
        }
        catch(EvalError ee)
        {
            throw new ConditionException("Condition Evaluation " + value +
                                         " failed",ee);
        }
    }
}
