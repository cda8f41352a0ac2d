/*
 * Simple bean holding a string value and its label type, extended by ConditionLabel and attached
 * to places and transitions as their logic label.
 */
package es.calteto.mare.common.mln.businessdefinition;

/**
 * Holds a value to be evaluated and labelled.
 */
public class Label implements ILabel
{
    public LabelType getLabelType()
    {
        return(labelType);
    }
    
    public String getValue()
    {
        return(value);
    }
    
    public void setLabelType(LabelType param)
    {
        labelType = param;
    }

    public void setValue(String param)
    {
        value = param;
    }
    
    private LabelType labelType;
    private String value;
}
