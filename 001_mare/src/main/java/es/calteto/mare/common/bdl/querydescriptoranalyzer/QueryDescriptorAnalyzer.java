/*
 * Takes a three-part query description: a query type, a descriptor and a persistence manager name.
 * It validates them on construction and turns them into SQL text. A type of String means the
 * descriptor is the query itself. A type of File means the descriptor names a file read through
 * the MareVFS file system manager, with its lines joined by spaces. Validation gathers every
 * problem into one message, so a constructed instance holds three non-blank values and one of the
 * four accepted type spellings.
 */
package es.calteto.mare.common.bdl.querydescriptoranalyzer;

import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mii.services.vfs.MareVFS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;

public class QueryDescriptorAnalyzer {

    private String tipoConsulta;

    private String descriptor;

    private String persistenceManagerName;

    private String errorValidationMessage;

    /**
     * Reads only the first three entries. A shorter array throws ArrayIndexOutOfBoundsException
     * before validation, and extra entries are ignored. Null entries are allowed here and reported
     * by validation.
     */
    public QueryDescriptorAnalyzer(final String[] arguments)
            throws QueryDescriptorException {
        super();
        tipoConsulta = arguments[0];
        descriptor = arguments[1];
        persistenceManagerName = arguments[2];

        if (!validate()) {
            throw new QueryDescriptorException(getErrorValidationMessage());
        }

    }

    /**
     * Each check appends its own newline-led line, so several problems are reported together. For
     * example, type "Xml" with a blank descriptor gives two lines, while type "File" with
     * descriptor "consulta" gives only the missing-extension line.
     */
    private String generateErrorMessage() {
        String errorMessage = "";
        if (tipoConsulta == null || tipoConsulta.trim().equalsIgnoreCase("")) {
            errorMessage += "\nEl primero de los tres valores no puede ser blanco";
        }
        if (descriptor == null || descriptor.trim().equalsIgnoreCase("")) {
            errorMessage += "\nEl segundo de los tres valores no puede ser blanco";
        }
        if (persistenceManagerName == null || persistenceManagerName.trim().equalsIgnoreCase("")) {
            errorMessage += "\nEl tercer valor no puede ser blanco";
        }
        // Type names are compared without regard to case but are not trimmed. So " String" with a
        // leading space counts as non-blank yet is rejected here.
        if (tipoConsulta != null && !tipoConsulta.trim().equalsIgnoreCase("")
                && !tipoConsulta.equalsIgnoreCase("String")
                && !tipoConsulta.equalsIgnoreCase("java.lang.String")
                && !tipoConsulta.equalsIgnoreCase("File")
                && !tipoConsulta.equalsIgnoreCase("java.io.File")) {
            errorMessage += "\nEl primer campo no contiene tipo java.io.String o java.io.File";
        }
        // For file types a dot anywhere in the descriptor is enough; "dir.v2/consulta" passes.
        if (descriptor != null
                && !descriptor.trim().equalsIgnoreCase("")
                && tipoConsulta != null
                && (tipoConsulta.equalsIgnoreCase("File") || tipoConsulta
                        .equalsIgnoreCase("java.io.File")
                    )
                && descriptor.indexOf(".") == -1) {
            errorMessage += "\nEl segundo campo no contiene el nombre de un fichero puesto que no tiene extensi\u00f3n";
        }
        return errorMessage;
    }

    /**
     * Puts a fixed heading before the collected lines.
     */
    private String getErrorValidationMessage() {
        return "BDL - La descripci\u00f3n de la query tiene los siguientes errores:"
                + errorValidationMessage;
    }

    public String getPersistenceManagerName() {
        return persistenceManagerName;
    }

    /**
     * Validation leaves only four spellings, so any type that is not a String spelling is a File
     * spelling. The file is read again on every call.
     */
    public String getQuery() throws QueryDescriptorException {
        if (tipoConsulta.equalsIgnoreCase("java.lang.String")
                || tipoConsulta.equalsIgnoreCase("String")) {
            return descriptor;
        } else {
            return returnQueryFromFile(descriptor);
        }
    }

    private String returnQueryFromFile(final String fileName)
            throws QueryDescriptorException {
        try {
            // The returned service is discarded. Only a failure from this call matters, and the
            // catches below report it.
            ServicesHelper.getVFSService();
            FileSystemManager fsm = MareVFS.getManager();
            FileObject fo = fsm.resolveFile(fileName);
            FileContent fc = fo.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(fc
                    .getInputStream()));
            String consulta = "";
            String linea = "";
            try {
                // Each line gets a leading space, so "SELECT *" and "FROM t" become " SELECT *
                // FROM t", which is trimmed on return. An empty file yields an empty string.
                while ((linea = br.readLine()) != null) {
                    consulta += " " + linea;
                }
            } finally {
                // Closing the file object closes its content and the stream read above.
                fo.close();
            }

            return consulta.trim();
        } catch (FileSystemException fsex) {
            throw new QueryDescriptorException(
                    "BDL - Error al leer el fichero de consulta dentro del servicipo MareVFS "
                            + fileName, fsex);
        } catch (MareMiiServiceNotFoundException miiex) {
            throw new QueryDescriptorException(
                    "BDL - No se encuentra el servico VFS y no se puede leer el fichero de consulta "
                            + fileName, miiex);
        } catch (MareServiceException msex) {
            throw new QueryDescriptorException(
                    "BDL - No se puede inicializar el servicio VFS y no se puede leer el fichero de consulta "
                            + fileName, msex);
        } catch (IOException ioex) {
            throw new QueryDescriptorException(
                    "BDL - IOException y no se puede leer el fichero de consulta "
                            + fileName, ioex);
        }

    }

    /**
     * Stores the message used by the constructor's exception. An empty message means every check
     * passed.
     */
    private boolean validate() {
        errorValidationMessage = generateErrorMessage();
        return errorValidationMessage.equalsIgnoreCase("");
    }

}
