package es.calteto.mare.common.mln.businessdefinition;

/**
 * The type of a label: "ELT" (activity), "ELC" (condition), "ELR" (return) or another text.
 */
public class LabelType
{
    public LabelType()
    {
    }

    public LabelType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return(value);
    }

    public void setValue(String param)
    {
        value = param;
    }

    private String value;
}
