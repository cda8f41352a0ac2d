package es.calteto.mare.common.mln.businessdefinition.petri;

/**
 * An edge of a graph, from a source node to a target node
 */
public class Edge
{
    public Node getSource()
    {
        return(source);
    }

    public Node getTarget()
    {
        return(target);
    }

    public void setSource(Node aNode)
    {
        source = aNode;
    }

    public void setTarget(Node aNode)
    {
        target = aNode;
    }

    private Node source;
    private Node target;
}
