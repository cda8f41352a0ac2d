/*
 * Keeps a named graph as two ordered lists, one of nodes and one of edges, which subclasses fill
 * through the register methods. Both constructors start with empty lists, and the list setters are
 * private, so the lists are never replaced after construction.
 */
package es.calteto.mare.common.mln.businessdefinition.petri;

import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

import java.util.Vector;

/**
 * Holds the basic description of a graph of nodes and edges
 */
public class Graph extends BusinessDefinition
{
    public Graph()
    {
        setName("");
        setNodes(new Vector());
        setEdges(new Vector());
    }
    
    protected Graph(String name)
    {
        setName(name);
        setNodes(new Vector());
        setEdges(new Vector());
    }
    
    /**
     * Returns the live list, so changes a caller makes to it affect the graph.
     */
    public Vector getEdges()
    {
        return(edges);
    }
    
    public String getName()
    {
        return(name);
    }
    
    public Vector getNodes()
    {
        return(nodes);
    }
    
    /**
     * Appends without checking for duplicates; unregisterEdge then removes only the first equal
     * entry.
     */
    public void registerEdge(Edge theEdge)
    {
        edges.addElement(theEdge);
    }
    
    public void registerNode(Node theNode)
    {
        nodes.addElement(theNode);
    }
    
    private void setEdges(Vector aVector)
    {
        edges = aVector;
    }
    
    public void setName(String aString)
    {
        name = aString;
    }
    
    private void setNodes(Vector aVector)
    {
        nodes = aVector;
    }
    
    public void unregisterEdge(Edge e)
    {
        edges.removeElement(e);
    }

    public void unregisterNode(Node n)
    {
        nodes.removeElement(n);
    }

    private Vector edges;
    private String name;
    private Vector nodes;
}
