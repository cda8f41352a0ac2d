package es.calteto.mare.common.mln.businessdefinition.petri;

import java.util.Vector;

/**
 * A named node of a graph, with its incoming and outgoing edges
 */
public class Node
{
    public Node()
    {
        setName("");
    }

    /**
     * Takes the node and all its edges out of the net.
     */
    public void delete(Net net)
    {
        Edge edge;
        while(!incomingEdges.isEmpty())
        {
            edge = (Edge) incomingEdges.remove(0);
            edge.getSource().getOutgoingEdges().removeElement(edge);
            net.unregisterEdge(edge);
        }
        while(!outgoingEdges.isEmpty())
        {
            edge = (Edge) outgoingEdges.remove(0);
            edge.getTarget().getIncomingEdges().removeElement(edge);
            net.unregisterEdge(edge);
        }
        net.unregisterNode(this);
    }

    public Vector getIncomingEdges()
    {
        return(incomingEdges);
    }

    public String getName()
    {
        return(name);
    }

    public Vector getOutgoingEdges()
    {
        return(outgoingEdges);
    }

    public void setName(String aString)
    {
        name = aString;
    }

    private Vector incomingEdges = new Vector();
    private String name;
    private Vector outgoingEdges = new Vector();
}
