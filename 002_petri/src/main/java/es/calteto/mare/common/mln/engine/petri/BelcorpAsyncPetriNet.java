package es.calteto.mare.common.mln.engine.petri;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.dts.MareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;
import es.calteto.mare.common.mln.businessdefinition.petri.Place;
import es.calteto.mare.common.mln.businessdefinition.petri.Transition;
import es.calteto.mare.common.mln.engine.IPersistable;
import es.calteto.mare.common.mln.persistence.CurrentState;
import es.calteto.mare.common.mln.persistence.DeleteProcessException;
import es.calteto.mare.common.mln.persistence.GetProcessException;
import es.calteto.mare.common.mln.persistence.InsertProcessException;
import es.calteto.mare.common.mln.persistence.MareProcess;
import es.calteto.mare.common.mln.persistence.UpdateProcessException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.exolab.castor.jdo.ClassNotPersistenceCapableException;
import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.DuplicateIdentityException;
import org.exolab.castor.jdo.LockNotGrantedException;
import org.exolab.castor.jdo.ObjectNotPersistentException;
import org.exolab.castor.jdo.PersistenceException;
import org.exolab.castor.jdo.QueryException;
import org.exolab.castor.jdo.TransactionAbortedException;
import org.exolab.castor.jdo.TransactionNotInProgressException;

/**
 * Define la maquinaria necesaria para definir las transiciones necesarias para
 * ejecutar los automatas vinculados.
 */
public class BelcorpAsyncPetriNet extends SyncPetriNet implements IPersistable {

    /**
     * Soporte para las transaciones con la base de datos.
     */
    private Database db;

    /**
     * Constructor.
     * 
     * @throws MareException
     *             cualquier excepcion no funcional.
     * @throws MareSystemLevelException
     *             Cualquier excepcion de sistema.
     * @param netDef
     *            Definicion del proceso vinculado.
     */
    public BelcorpAsyncPetriNet(BusinessDefinition netDef) throws MareSystemLevelException, MareException {
        super(netDef);
    }

    /**
     * Se encarga de preparar, ejecutar y registrar las operaciones y resultados
     * en base de datos.
     * 
     * @throws MareException
     *             Cualquier excepcion en la creacion de objetos.
     * @throws MareSystemLevelException
     *             Cualquier excepcion de sistema.
     * @param mlnBusinessID
     *            Identificador de negocio del proceso.
     * @param inputDTS
     *            DTS de entrada.
     */
    public void execute(MareBusinessID mlnBusinessID, IMareDTS inputDTS) throws MareSystemLevelException, MareException {
        // The handle is kept in a field because insertPersistentProcess and
        // deletePersistentProcess use this.db. Those methods depend on execute having set it
        // first.
        this.db = obtenerDataBase();
        MareProcess mp;
        MareDTO dtoInput = (MareDTO) inputDTS.getProperty("DTO_INPUT");
        // The presence of MARE_MLN_PROCESS_ID in the input DTO decides the path. Without it a new
        // process row is created; with it the stored process is loaded and resumed.
        if (!dtoInput.containsKey("MARE_MLN_PROCESS_ID")) {
            /* proceso nuevo: se inserta en base de datos */
            mp = insertPersistentProcess(mlnBusinessID, inputDTS);
            // The new pid is returned to the caller, who must send it back in DTO_INPUT on the
            // next call to resume this process. DTO_OUTPUT must already exist in the DTS.
            MareDTO dtoOutput = (MareDTO) inputDTS.getProperty("DTO_OUTPUT");
            dtoOutput.addProperty("MARE_MLN_PROCESS_ID", mp.getPid());

        } else {
            /*
             * proceso existente: se recupera de base de datos y se completa el
             * DTS con los datos guardados.
             */
            String mlnProcessID = (String) dtoInput.getProperty("MARE_MLN_PROCESS_ID");
            mp = getPersistentProcess(mlnProcessID);

            buildTheDTS(inputDTS, mp);
        }

        /* setea el contexto con el que trabajara la aplicacion */
        this.setContext(inputDTS);

        /*
         * setea el estado actual definido en el MareProcess o el definido por
         * defecto por la red
         */
        Vector states = mp.getStates();
        // An empty state list means nothing was stored for the process, so the net falls back to
        // its default starting place.
        if (states.isEmpty()) {
            // setear el place de comienzo por defecto
            setDefaultState();
        } else {
            // setea el estado desde el cual partira el proceso
            setCurrentNetState(states);
        }

        // ejecuta el metodo firingRule
        firingRule(inputDTS);

        // setea el estado actual en el MareProcess
        updatePersistentProcess(mp, inputDTS);

        // setea el estado actual en el DTS para devolver a la aplicacion
        MareDTO dtoOutput = (MareDTO) inputDTS.getProperty("DTO_OUTPUT");
        dtoOutput.addProperty("MARE_MLN_PROCESS_STATUS", this.getState());
        dtoOutput.addProperty("MARE_MLN_ID_TASKS", this.getTasks());

        // The database handle is closed only when every earlier step succeeds. An exception thrown
        // above leaves this close unreached.
        try {
            this.db.close();
        } catch (PersistenceException e) {
            throw new MareSystemLevelException("No se puede cerrar la DataBase", e);
        }
    }

    /**
     * Inserta el proceso en base de datos, estableciendo el estado por defecto
     * del proceso en base a la red de Petri.
     * 
     * @param businessID
     *            Identificador del proceso.
     * @param dts
     *            Data transfer objetc de entrada.
     * @return El proceso insertado con un ID asignado.
     * @throws InsertProcessException
     *             Error al insertar el proceso.
     */
    public MareProcess insertPersistentProcess(MareBusinessID businessID, IMareDTS dts) throws InsertProcessException {
        // SF_CONTEXT is dropped before the DTS is stored, so it is never persisted. It is also
        // gone from the caller's DTS after this call.
        dts.clearProperty("SF_CONTEXT");
        MareProcess mp = new MareProcess();

        // Obtener el businessID
        mp.setBusinessID(businessID.getBusinessID());

        // Almacenar el DTS
        try {
            // The DTS must be a MareDTS instance. Any other IMareDTS implementation fails with
            // ClassCastException rather than InsertProcessException.
            mp.setMareDTS((MareDTS) dts);
        } catch (IOException e) {
            throw new InsertProcessException("El DTS no es válido. No se insertará el proceso", e);
        }

        // Almacenar los estados vigentes con sus correspondientes tokens
        setDefaultState();

        Enumeration states = this.getNetState().elements();

        while (states.hasMoreElements()) {

            CurrentState currentSt = new CurrentState();
            Place place = (Place) states.nextElement();

            currentSt.setMareProcess(mp);
            currentSt.setName(place.getName());
            currentSt.setTokens(place.getTokens());

            mp.addCurrentState(currentSt);
        }

        try {
            this.db.create(mp);
        } catch (ClassNotPersistenceCapableException e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        } catch (DuplicateIdentityException e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        } catch (TransactionNotInProgressException e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        } catch (TransactionAbortedException e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        } catch (PersistenceException e) {
            e.printStackTrace();
            // PersistenceException is the parent of the exceptions caught above, so it must stay
            // the last catch. Java rejects a subclass catch placed after it.
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        }
        return mp;
    }

    /**
     * Obtiene el descriptor correcto para trabajar con base de datos de la
     * plataforma.
     * 
     * @return Descriptor de base de datos.
     * @throws InsertProcessException
     *             Error al obtener la base de datos.
     */
    private Database obtenerDataBase() throws InsertProcessException {

        Database db = null;
        try {
            // Every lookup failure is reported as InsertProcessException. This happens even when
            // execute is resuming an existing process.
            db = ServicesHelper.getMsoService().getDatabase();

        } catch (MareMiiServiceNotFoundException e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        } catch (MareSystemLevelException e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        } catch (Exception e) {
            throw new InsertProcessException("No se ha podido insertar el proceso.", e);
        }
        return db;
    }

    /**
     * Actualiza el proceso en base de datos.
     * 
     * @param mareProcess
     *            Proceso a actualizar.
     * @param dts
     *            Data transfer objetc necesario para el proceso.
     * @throws UpdateProcessException
     *             Problema en la actualizacion.
     */
    public void updatePersistentProcess(MareProcess mareProcess, IMareDTS dts) throws UpdateProcessException {
        // As on insert, SF_CONTEXT is removed before the DTS is stored and is missing from the
        // caller's DTS afterwards.
        dts.clearProperty("SF_CONTEXT");
        try {
            // The DTS must be a MareDTS instance; any other implementation raises
            // ClassCastException.
            mareProcess.setMareDTS((MareDTS) dts);
        } catch (IOException e) {
            throw new UpdateProcessException("El DTS no es válido. No se actualizará el proceso " + mareProcess.getPid(), e);
        }

        // The state list is replaced rather than appended to. That way the previous marking does
        // not remain alongside the new snapshot.
        mareProcess.setStates(new Vector());

        // Almacenar los estados vigentes con sus correspondientes tokens
        Enumeration newState = this.getNetState().elements();
        while (newState.hasMoreElements()) {

            CurrentState currentSt = new CurrentState();
            Place place = (Place) newState.nextElement();

            currentSt.setMareProcess(mareProcess);
            currentSt.setName(place.getName());
            currentSt.setTokens(place.getTokens());

            mareProcess.addCurrentState(currentSt);
        }
    }

    /**
     * Elimina the la base de datos el proceso indicado.
     * 
     * @param mareProcess
     *            Proceso a eliminar.
     * @throws DeleteProcessException
     *             Problema al eliminar el proceso.
     */
    public void deletePersistentProcess(MareProcess mareProcess) throws DeleteProcessException {

        try {
            // This relies on this.db having been set by execute, and mareProcess must be an object
            // known to that database.
            this.db.remove(mareProcess);

        } catch (ObjectNotPersistentException e) {
            throw new DeleteProcessException("No se puede eliminar de la base de datos el proceso " + mareProcess.getPid(), e);
        } catch (LockNotGrantedException e) {
            throw new DeleteProcessException("No se puede eliminar de la base de datos el proceso " + mareProcess.getPid(), e);
        } catch (TransactionNotInProgressException e) {
            throw new DeleteProcessException("No se puede eliminar de la base de datos el proceso " + mareProcess.getPid(), e);
        } catch (TransactionAbortedException e) {
            throw new DeleteProcessException("No se puede eliminar de la base de datos el proceso " + mareProcess.getPid(), e);
        } catch (PersistenceException e) {
            throw new DeleteProcessException("No se puede eliminar de la base de datos el proceso " + mareProcess.getPid(), e);
        }
    }

    /**
     * Ejecuta y valida las transiciones de la red.
     * 
     * @param dts
     *            Data transfer objetc necesario para el proceso.
     * @throws MareSystemLevelException
     *             Algun problema de sistema.
     * @throws MareException
     *             Problema no funcional.
     */
    private void firingRule(IMareDTS dts) throws MareSystemLevelException, MareException {

        System.out.println("Estado previo al disparo " + this.getState().toString());

        Log _log = ServicesHelper.getLogService();
        _log.debug("Estado previo al disparo " + this.getState().toString());
        _log.debug("...DTS.............................\n" + dts.toString() + "...DTS....................................");

        Vector enabledTransitions = getAllEnabled();
        Vector trNoEL = null;
        Vector trELT = null;
        Vector trELC = null;

        // The loop repeats until no non-ELR transition is enabled. ELR transitions are removed
        // after every recalculation, so they alone never keep it running.
        while (!enabledTransitions.isEmpty()) {
            // Las transiciones no EL y ELC se disparan antes que las ELT, ya
            // que una ELT habilitada puede depender de plazas que aun
            // alimentan otras transiciones disparables.
            trNoEL = findNoELtransitionsInEnabledTransitions(enabledTransitions);

            // Si hay algun conjunto de trans. ELC, se obtienen todas
            trELC = findELCtransitionsInEnabledTransitions(enabledTransitions);
            // hasta que no queden transiciones HABILITADAS NO DISPARABLES
            while (!trNoEL.isEmpty() || !trELC.isEmpty()) {

                // Non-EL and ELC groups are fired repeatedly until neither is enabled. Only after
                // that does one round of ELT firing happen.
                if (!trNoEL.isEmpty()) {
                    fire(trNoEL);
                }
                if (!trELC.isEmpty()) {
                    fireELCTransitions(trELC, dts);
                }

                // Se vuelven a obtener las nuevas transiciones habilitadas
                enabledTransitions = getAllEnabled();
                removeELRTransitions(enabledTransitions);
                trNoEL = findNoELtransitionsInEnabledTransitions(enabledTransitions);
                trELC = findELCtransitionsInEnabledTransitions(enabledTransitions);
            }
            // This uses the last enabled set from the inner loop, or the initial set if the inner
            // loop never ran.
            trELT = findELTtransitionsInEnabledTransitions(enabledTransitions);
            if (!trELT.isEmpty()) {
                fireELTtransitions(trELT, dts);
            }

            // Se recalculan las habilitadas.
            enabledTransitions = getAllEnabled();
            // Debido a que las ELR no son tenidas en cuenta se borran del
            // vector
            removeELRTransitions(enabledTransitions);
        }

        System.out.println("Estado posterior al disparo " + this.getState().toString());
        _log.debug("...DTS.............................\n" + dts.toString() + "...DTS....................................");
        _log.debug("Estado previo al disparo " + this.getState().toString());

    }

    /**
     * Añade al DTS recibido los datos del DTS guardados en el proceso.
     * 
     * @throws MareSystemLevelException
     *             Algun problema de sistema.
     * @param dts
     *            Data transfer objetc necesario para el proceso.
     * @param mareProcess
     *            Proceso persistido.
     */
    private void buildTheDTS(IMareDTS dts, MareProcess mareProcess) throws MareSystemLevelException {
        MareDTS persistedDTS;
        try {
            persistedDTS = mareProcess.getMareDTS();
        } catch (Exception e) {
            throw new MareSystemLevelException("El DTS persistido no es válido", e);
        }
        MareDTO dtoInput = (MareDTO) dts.getProperty("DTO_INPUT");
        MareDTO dtoOutput = (MareDTO) dts.getProperty("DTO_OUTPUT");
        // The persisted input and output DTOs are taken out of the stored DTS here, before
        // addAllDTS runs. Otherwise the copy would swap the live DTO_INPUT and DTO_OUTPUT objects
        // for the stored ones, and entries added to the current DTOs would be lost.
        MareDTO persistedDtoInput = (MareDTO) persistedDTS.getAndRemoveProperty("DTO_INPUT");
        MareDTO persistedDtoOutput = (MareDTO) persistedDTS.getAndRemoveProperty("DTO_OUTPUT");
        /* añade al DTS los nuevos valores y SOBREESCRIBE el valor de la clave */
        addAllDTO(dtoInput, persistedDtoInput);
        addAllDTO(dtoOutput, persistedDtoOutput);
        // This must run after the two getAndRemoveProperty calls, so only the remaining stored
        // keys (everything except the DTOs) are copied onto the current DTS.
        addAllDTS(dts, persistedDTS);
    }

    /**
     * Establece en la red de Petri las plaza actuales.
     * 
     * @param state
     *            Plaza obtenidas de base de datos.
     */
    private void setCurrentNetState(Vector state) {

        // Obtenemos el vector con los estados
        Enumeration currentStates = state.elements();
        while (currentStates.hasMoreElements()) {
            CurrentState cs = (CurrentState) currentStates.nextElement();
            Place p = new Place();
            p.setName(cs.getName());
            p.setTokens(cs.getTokens());
            // Each stored place is written back by name with its token count. Places absent from
            // the stored list are not touched here.
            this.setPlace(p);
        }
    }

    /**
     * Elimina del vector todas las transiciones ELR habilitadas, ya que para
     * este tipo de transiciones el cliente las dispara directamente, aún no
     * teniendo los datos que son necesarios.
     * 
     * @param enabledTransitions
     *            Conjunto e transiciones a trabajar.
     */
    private void removeELRTransitions(Vector enabledTransitions) {

        for (int i = 0; i < enabledTransitions.size(); i++) {

            Transition t = (Transition) enabledTransitions.get(i);
            // The type is compared by its string value, so only the exact text "ELR" matches.
            if (t.getLogicLabelType().getValue().equals("ELR")) {
                // remove(Object) drops the first element equal to t. With distinct transitions,
                // that is the element at index i.
                enabledTransitions.remove(t);
                // el siguiente elemento ocupa ahora la posicion i
                i--;
            }
        }
    }

    /**
     * Obtiene de base de datos el proceso con el identificador seleccionado.
     * 
     * @param processID
     *            Identificador del proceso desado.
     * @return El proceso registrado en base de datos con el identificador
     *         pedido.
     */
    public MareProcess getPersistentProcess(String processID) throws GetProcessException {
        MareProcess mp = null;
        Database db = null;

        try {
            db = ServicesHelper.getMsoService().getDatabase();

        } catch (MareMiiServiceNotFoundException e) {
            throw new GetProcessException("No se puede obtener el proceso " + processID, e);
        } catch (MareSystemLevelException e) {
            throw new GetProcessException("No se puede obtener el proceso " + processID, e);
        } catch (Exception e) {
            throw new GetProcessException("No se puede obtener el proceso " + processID, e);
        }

        try {
            // The process is loaded by its class and processID as the identity. The result is cast
            // to MareProcess.
            mp = (MareProcess) db.load(Class.forName("es.calteto.mare.common.mln.persistence.MareProcess"), processID);

            // This closes the method's own Database handle, which is separate from the this.db
            // field used by execute.
            db.close();

        } catch (QueryException e) {
            throw new GetProcessException("Error al ejecutar la query. No se puede obtener el proceso " + processID, e);
        } catch (TransactionNotInProgressException e) {
            throw new GetProcessException("Error al ejecutar la query. No se puede obtener el proceso " + processID, e);
        } catch (TransactionAbortedException e) {
            throw new GetProcessException("Error al ejecutar la query. No se puede obtener el proceso " + processID, e);
        } catch (PersistenceException e) {
            throw new GetProcessException("Error al ejecutar la query. No se puede obtener el proceso " + processID, e);
        } catch (ClassNotFoundException e) {
            // Class.forName can only fail here if MareProcess is missing from the classpath. That
            // failure is reported with the same message as query errors.
            throw new GetProcessException("Error al ejecutar la query. No se puede obtener el proceso " + processID, e);
        }

        return mp;
    }

    /**
     * Añade todas las propiedades de un objeto content en otro container.
     * 
     * @param container
     *            Objeto a rellenar.
     * @param content
     *            Objeto a copiar.
     */
    private void addAllDTO(IMareDTO container, IMareDTO content) {

        // Obtener las claves del objeto 'content'
        Iterator it = content.getKeys();

        // Para cada una de estas claves, coger el objeto y meterlo en el
        // objeto 'container' con la misma clave
        while (it.hasNext()) {
            // Keys are cast to String, so every key in the content DTO must be a String.
            String key = (String) it.next();
            Object value = content.getProperty(key);
            // A key already present in the container takes the content's value, as far as
            // addProperty replaces existing entries.
            container.addProperty(key, value);
        }
    }

    /**
     * Añade todas las propiedades de un DTS en otro container.
     * 
     * @param container
     *            Objeto a rellenar.
     * @param content
     *            Objeto a copiar.
     */
    private void addAllDTS(IMareDTS container, IMareDTS content) {

        // Obtener las claves del objeto 'content'
        Iterator it = content.getKeys();

        // Para cada una de estas claves, coger el objeto y meterlo en el
        // objeto 'container' con la misma clave
        while (it.hasNext()) {
            // Keys are cast to String, so every key in the content DTS must be a String.
            String key = (String) it.next();
            Object value = content.getProperty(key);
            container.addProperty(key, value);
        }
    }
}
