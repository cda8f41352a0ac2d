package es.calteto.mare.common.mln.businessdefinition.petri;

import es.calteto.mare.common.mln.businessdefinition.Label;
import es.calteto.mare.common.mln.businessdefinition.LabelType;

/**
 * A place of a petri net, holding a number of tokens
 */
public final class Place extends Node
{
    /**
     * A new place starts empty.
     */
    public Place()
    {
        super();
        this.setTokens(0);
    }
    
    /**
     * Token counts are not bounded here; callers decide when a token may be added or removed.
     */
    public void addToken()
    {
        tokens++;
    }
    
    /**
     * Drops the place from the net's name map and node list before the base class cleanup.
     */
    public void delete(Net net)
    {
        net.unregisterPlace(this);
        super.delete(net);
    }
  
    public Label getLogicLabel()
    {
        return(logicLabel);
    }

    /**
     * Requires a label. Check isLabelEmpty first, since a null label throws NullPointerException.
     */
    public LabelType getLogicLabelType()
    {
        return(this.getLogicLabel().getLabelType());
    }

    public int getTokens()
    {
        return(this.tokens);
    }
    
    public boolean isEmpty()
    {
        return(this.tokens == 0);
    }
    
    public boolean isLabelEmpty()
    {
        return(logicLabel == null);
    }    
    
    public void setLogicLabel(Label aLabel)
    {
        logicLabel = aLabel;
    }
    
    public void setLogicLabelType(LabelType aLabelType)
    {
        this.getLogicLabel().setLabelType(aLabelType);
    }
    
    public void setTokens(int anumber)
    {
        tokens = anumber;
    }
  
    public void subToken()
    {
        tokens--;
    }

    private Label logicLabel;
    private int tokens;
}
