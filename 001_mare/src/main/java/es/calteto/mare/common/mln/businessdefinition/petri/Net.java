/*
 * Models a Petri net on top of the graph. Places and transitions are kept both in the inherited
 * node list and in per-kind maps keyed by name, while arcs are the inherited edges. Nodes must be
 * registered before the arcs that refer to them, because registerArc resolves its endpoints by
 * name at that moment. A marking is the token count of each place: getState and setState read and
 * write it, and getMarking lists the names of places holding tokens.
 */
package es.calteto.mare.common.mln.businessdefinition.petri;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a petri net
 */
public final class Net extends Graph
{
    public Net()
    {
        super();
    }
    
    public Net(String name)
    {
        super(name);
    }
    
    public Vector getArcs()
    {
        return(this.getEdges());
    }
    
    /**
     * Order follows the map's enumeration, not registration order, and any place with a token
     * count other than zero counts as marked.
     */
    public Vector getMarking()
    {
        Vector markedPlaces = new Vector();
        
        Enumeration p = this.places.elements();

        while(p.hasMoreElements())
        {
            Place place = (Place) p.nextElement();
            
            if(!place.isEmpty())
            {
                markedPlaces.add(place.getName());
            }
        }
        
        return(markedPlaces);
    }
    
    public Hashtable getPlaces()
    {
        return(this.places);
    }
    
    /**
     * Returns the net's own Place objects, not copies, so the result reflects later token changes.
     */
    public Vector getState()
    {
        Vector markedPlaces=new Vector();
        
        Enumeration p = this.places.elements();
        
        while(p.hasMoreElements())
        {
            Place place = (Place) p.nextElement();
            
            if(!place.isEmpty())
            {
                markedPlaces.add(place);
            }
        }
        
        return(markedPlaces);
    }
    
    public Hashtable getTransitions()
    {
        return(this.transitions);
    }
    
    public void registerArc(Arc a)
    {
        // Prepare source and target elements of this edge
        Vector nodes = this.getNodes();
        Enumeration ns = nodes.elements();
        
        while(ns.hasMoreElements())
        {
            Node n = (Node)ns.nextElement();
            
            // A node whose name matches neither endpoint is skipped, and an endpoint with no
            // matching node stays unset on the arc.
            if(n.getName().equals(a.getSrc()))
            {
                a.setSourceNode(n);
            }
            else if(n.getName().equals(a.getTgt()))
            {
                a.setTargetNode(n);
            }
        }
        
        // Register edge at graph
        this.registerEdge(a);
    }

    public void registerPlace(Place p)
    {
        // A second place with the same name replaces the map entry but is still appended to the
        // node list.
        this.places.put(p.getName(),p);
        this.getNodes().addElement(p);
    }
    
    public void registerTransition(Transition t)
    {
        this.transitions.put(t.getName(),t);
        this.getNodes().addElement(t);
    }
    
    public void resetMarkings()
    {
        Enumeration e = this.places.elements();

        while(e.hasMoreElements())
        {
            Place p = (Place) e.nextElement();
            p.setTokens(0);
        }
    }
    
    private void setPlaces(Hashtable someplaces)
    {
        this.places = someplaces;
    }
    
    public void setState(Vector state)
    {
        // Remove all tokens of all places, if there are any
        this.resetMarkings();
        
        // Put changes state to net
        Enumeration s=state.elements();
        
        while(s.hasMoreElements())
        {
            Place newStatePlace=(Place)s.nextElement();
            // Each state place must match a net place by name; otherwise get returns null and
            // setTokens throws.
            Place netPlaces=(Place)this.getPlaces().get(newStatePlace.getName());
            netPlaces.setTokens(newStatePlace.getTokens());
        }
    }

    private void setTransitions(Hashtable transitions)
    {
        this.transitions = transitions;
    }
    
    /**
     * The place leaves the name map and the node list, so later arcs no longer bind to it.
     */
    public void unregisterPlace(Place p)
    {
        this.places.remove(p.getName());
        this.unregisterNode(p);
    }
    
    public void unregisterTransition(Transition t)
    {
        this.transitions.remove(t.getName());
        this.unregisterNode(t);
    }

    private Hashtable places = new Hashtable();
    private Hashtable transitions = new Hashtable();
}
