package es.calteto.mare.common.mln.businessdefinition;

/**
 * A label that names the event to return
 */
public class ReturnLabel extends Label
{
    public String getEventId()
    {
        return(eventId);
    }

    public void setEventId(String param)
    {
        eventId = param;
    }

    private String eventId;
}
