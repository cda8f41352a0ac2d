/*
 * Abstract base for deployable definitions, holding an identifier object and a version number that
 * subclasses such as the graph types inherit unchanged.
 */
package es.calteto.mare.common.mln.businessdefinition;

import es.calteto.mare.common.mln.MareBusinessID;

/**
 * Models the business definition to be deployed
 */
public abstract class BusinessDefinition implements IMareBusinessDef
{
    public MareBusinessID getId()
    {
        return(id);
    }

    public Integer getVersion()
    {
        return(version);
    }

    public void setId(MareBusinessID param)
    {
        id = param;
    }

    public void setVersion(Integer param)
    {
        version = param;
    }

    private MareBusinessID id;
    /**
     * Boxed, so it stays null until setVersion is called.
     */
    private Integer version;
}
