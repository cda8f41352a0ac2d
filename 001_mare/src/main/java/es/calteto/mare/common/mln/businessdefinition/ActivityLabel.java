package es.calteto.mare.common.mln.businessdefinition;

/**
 * A label that names the activity to run
 */
public class ActivityLabel extends Label
{
    public String getActivityId()
    {
        return(activityId);
    }

    public void setActivityId(String param)
    {
        activityId = param;
    }

    private String activityId;
}
