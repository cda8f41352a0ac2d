/*
 * Petri net transition whose enabling and whose input and output places are read from the incoming
 * and outgoing edges it inherits as a node. isEnabled checks that every source place holds tokens,
 * and getPreSet and getPostSet collect edge endpoints without duplicates.
 */
package es.calteto.mare.common.mln.businessdefinition.petri;

import es.calteto.mare.common.mln.businessdefinition.Label;
import es.calteto.mare.common.mln.businessdefinition.LabelType;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * A transition of a petri net, enabled when all its input places hold tokens
 */
public final class Transition extends Node
{
    /**
     * Removes the net's name entry and node before the base class cleanup.
     */
    public void delete(Net net)
    {
        net.unregisterTransition(this);
        super.delete(net);
    }

    public Label getLogicLabel()
    {
        return(logicLabel);
    }

    /**
     * Throws NullPointerException when no logic label is set, so check isLabelEmpty first.
     */
    public LabelType getLogicLabelType()
    {
        return(this.getLogicLabel().getLabelType());
    }
    
    public Vector getPostSet()
    {
        Vector oEdges = this.getOutgoingEdges();
        HashSet places = new HashSet();
        int i;
        
        // Going through a HashSet drops repeated targets, so two arcs into the same place yield
        // one entry, in no set order.
        for(i=0;i<oEdges.size();++i)
        {
            Edge oEdge = (Edge) oEdges.get(i);
            places.add(oEdge.getTarget());
        }
            
        return(new Vector(places));
    }
    
    public Vector getPreSet()
    {
        Vector iEdges = this.getIncomingEdges();
        HashSet places = new HashSet();
        int i;
        
        for(i=0;i<iEdges.size();++i)
        {
            Edge iEdge = (Edge) iEdges.get(i);
            places.add(iEdge.getSource());
        }
            
        return(new Vector(places));
    }
    
    public boolean isEnabled()
    {
        Enumeration e = this.getIncomingEdges().elements();
        
        while(e.hasMoreElements())
        {
            Edge edge = (Edge)e.nextElement();
            // Every incoming edge's source must be a Place, or this cast fails; with no incoming
            // edges the loop is skipped and the transition counts as enabled.
            Place place = (Place)edge.getSource();
            
            if(place.isEmpty())
            {
                return(false);
            }
        }
        
        return( true );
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
    
    private Label logicLabel;
}
