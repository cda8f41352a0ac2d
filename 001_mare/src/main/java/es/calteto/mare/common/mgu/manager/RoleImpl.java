package es.calteto.mare.common.mgu.manager;

/**
 * Concrete role; every constructor only delegates to Role.
 */
public class RoleImpl extends Role {
    /**
    **	Constructor para los roles directamente asignados.
    */
    public RoleImpl(String name) {
        super(name);
    }

    /**
    **	Constructor que indica si el rol está asignado indirectamente.
    */
    public RoleImpl(String name, boolean indirect) {
        super(name, indirect);
    }

	/**
	 * Constructor que indica si el rol está asignado indirectamente.
	 */
    public RoleImpl(String name, boolean indirect, Boolean isRole) {
        super(name, indirect, isRole);
    }
}
