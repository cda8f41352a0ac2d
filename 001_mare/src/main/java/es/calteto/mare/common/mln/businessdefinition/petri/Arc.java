package es.calteto.mare.common.mln.businessdefinition.petri;

/**
 * An arc of a petri net, naming its source and target nodes
 */
public class Arc extends Edge
{
    public String getSrc()
    {
        return(src);
    }

    public String getTgt()
    {
        return(tgt);
    }

    public void setSrc(String aString)
    {
        src = aString;
    }

    public void setTgt(String aString)
    {
        tgt = aString;
    }

    /**
     * Sets the source and joins the arc to its outgoing edges.
     */
    public void setSourceNode(Node aNode)
    {
        setSource(aNode);
        aNode.getOutgoingEdges().addElement(this);
    }

    /**
     * Sets the target and joins the arc to its incoming edges.
     */
    public void setTargetNode(Node aNode)
    {
        setTarget(aNode);
        aNode.getIncomingEdges().addElement(this);
    }

    private String src;
    private String tgt;
}
