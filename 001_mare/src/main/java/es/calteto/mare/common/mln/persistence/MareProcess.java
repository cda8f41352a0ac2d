/*
 * Persistent record of one process: its pid, its business ID, a vector of CurrentState entries and
 * its process data as a serialized byte array. setMareDTS serializes a MareDTS with Java object
 * serialization into the dts bytes, and getMareDTS deserializes them back, so the stored form is
 * always the byte field. It implements Castor's TimeStampable so Castor JDO can store and read a
 * timestamp through jdoGetTimeStamp and jdoSetTimeStamp.
 */
package es.calteto.mare.common.mln.persistence;

import es.calteto.mare.common.dts.MareDTS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Vector;

import org.exolab.castor.jdo.TimeStampable;

public class MareProcess implements TimeStampable, Serializable {

    private String pid;
    private String businessID;
    private byte[] dts;
    private Vector states;
    private long myTimeStamp;

    /**
     * The two-argument constructor delegates here, so states starts as an empty vector either way;
     * only setStates can replace it.
     */
    public MareProcess() {
        super();
        states = new Vector();        
    }

    public MareProcess(String pid, String businessID) {
        this();
        setPid(pid);
        setBusinessID(businessID);
    }

    public void addCurrentState(CurrentState state) {
        states.add(state);
    }

    public String getBusinessID() {
        return businessID;
    }

    public byte[] getDts() {
        return dts;
    }

    /**
     * Rebuilds the DTS from the stored bytes. If dts was never set, the ByteArrayInputStream
     * constructor throws NullPointerException; bytes holding another type fail the cast with
     * ClassCastException.
     */
    public MareDTS getMareDTS()
    throws
        StreamCorruptedException,
        ClassNotFoundException,
        IOException,
        OptionalDataException {
        ByteArrayInputStream bytesIn;
        bytesIn = new ByteArrayInputStream(getDts());
        ObjectInputStream ois = new ObjectInputStream(bytesIn);
        return (MareDTS) ois.readObject();
    }

    public String getPid() {
        return pid;
    }

    public Vector getStates() {
        return states;
    }

     /**
     * @see org.exolab.castor.jdo.TimeStampable#jdoGetTimeStamp()
     */
    public long jdoGetTimeStamp() {
        return myTimeStamp;
    }

    /**
     * @see org.exolab.castor.jdo.TimeStampable#jdoSetTimeStamp(long)
     */
    public void jdoSetTimeStamp(long timestamp) {
        this.myTimeStamp = timestamp;
    }

    public void setBusinessID(String string) {
        businessID = string;
    }

    public void setDts(byte[] bs) {
        dts = bs;
    }

    /**
     * Each call writes the whole object graph to a fresh stream and replaces the previous bytes.
     * Every object reachable from the DTS must be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public void setMareDTS(MareDTS dts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(dts);
        setDts(bytes.toByteArray());
    }

    public void setPid(String string) {
        pid = string;
    }

    public void setStates(Vector vector) {
        states = vector;
    }

}
