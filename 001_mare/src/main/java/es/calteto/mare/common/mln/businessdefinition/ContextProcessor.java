/*
 * Substitutes the context's last result into an expression string wherever the placeholder
 * appears.
 */
package es.calteto.mare.common.mln.businessdefinition;

import es.calteto.mare.common.dts.IMareDTS;

/**
 * Provides context information to a certain expression
 */
public class ContextProcessor
{
    public static String RESULT_LABEL = "@RESULT@";
    
    public static String process(String expression,
                                 IMareDTS dts)
    {
        if( dts != null )
        {
            int pos = 0;
            // Searches from the start on each pass until no placeholder is left, so "x ==
            // @RESULT@" with a last result of 5 becomes "x == 5".
            while(pos > -1)
            {
                pos = expression.indexOf(RESULT_LABEL);
                if( pos > -1 )
                {
                    expression = expression.substring(0,pos) + 
                        dts.getLastResult() +
                        expression.substring(pos+RESULT_LABEL.length());
                }
            }
            
            return(expression);
        }
        else
        {
            // With no context the expression comes back untouched, placeholders included.
            return(expression);
        }
    }
}
