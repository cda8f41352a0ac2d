package es.calteto.mare.common.mgu.manager;

public abstract class Role extends MarePrincipal {
    /**
     * Stays false unless a constructor taking the indirect flag sets it.
     */
    private boolean indirect = false;

    /**
    **	Constructor para los roles directamente asignados.
    */
    public Role(String name) {
        super(name);
    }

    /**
    **	Constructor que indica si el rol está asignado indirectamente.
    */
    public Role(String name, boolean indirect) {
        super(name);
	this.indirect = indirect;
    }
    /**
    **	Constructor que indica si el rol está asignado indirectamente.
    */
    public Role(String name, boolean indirect, Boolean isRole) {
        // isRole is passed on to MarePrincipal unchanged.
        super(name, isRole);
	this.indirect = indirect;
    }

    public boolean isIndirect() {
	return indirect;
    }


	/**
	 * Adds nothing to MarePrincipal's text; the indirect flag is not shown.
	 */
	public String toString() {
	    StringBuffer out = new StringBuffer();
	    out.append(super.toString());
	    return out.toString();
	}


}
