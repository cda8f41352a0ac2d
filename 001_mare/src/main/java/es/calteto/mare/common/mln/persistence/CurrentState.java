/*
 * Holds one named state entry of a persisted process: a key, an integer token count and a
 * back-reference to the owning MareProcess, which collects such entries in its states vector.
 */
package es.calteto.mare.common.mln.persistence;

public class CurrentState {

    private String key;
    private MareProcess mareProcess;
    private String name;
    private int tokens;
    
    public String getKey() {
        return key;
    }

    public MareProcess getMareProcess() {
        return mareProcess;
    }

    public String getName() {
        return name;
    }

    public int getTokens() {
        return tokens;
    }

    public void setKey(String string) {
        key = string;
    }

    public void setMareProcess(MareProcess process) {
        mareProcess = process;
    }

    public void setName(String string) {
        name = string;
    }

    public void setTokens(int i) {
        tokens = i;
    }
}
