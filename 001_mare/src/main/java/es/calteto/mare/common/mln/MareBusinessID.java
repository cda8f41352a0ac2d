/*
 * Wraps a single string identifier in a serializable bean, with constants naming the lookups the
 * business layer can be asked for.
 */
package es.calteto.mare.common.mln;

import java.io.Serializable;

/**
 * Houses a business identifier
 */
public class MareBusinessID implements Serializable
{
    /**
     * Each constant's value equals its own name, so a caller can pass the constant itself as the
     * identifier string.
     */
    public static final String MARE_MLN_GET_NETS = "MARE_MLN_GET_NETS";
    public static final String MARE_MLN_GET_PROCESSES = "MARE_MLN_GET_PROCESSES";
    public static final String MARE_MLN_GET_STATUS = "MARE_MLN_GET_STATUS";
    public static final String MARE_MLN_GET_USER_TASKS = "MARE_MLN_GET_USER_TASKS";
    public static final String MARE_MLN_GET_TASKS = "MARE_MLN_GET_TASKS";
    
    public MareBusinessID()
    {
    }
    
    public MareBusinessID(String businessID)
    {
        this.businessID = businessID;
    }
    
    public String getBusinessID()
    {
        return(businessID);
    }
    
    public void setBusinessID(String businessID)
    {
        this.businessID = businessID;
    }

    private String businessID;
}
