package es.calteto.mare.common.mii.services.jdbcservice;

import java.util.Vector;

/**
 * Equality filter on one column of a row Vector. OP_IGUAL is the only operator handled; any other
 * operator never matches.
 */
public class Criterios {

	public int operando1 = 0;
	public int operador = OP_IGUAL;
	public Object operando2 = null;

	public static final int OP_IGUAL = 0;


	public Criterios(int ncol,int operador,Object valor)
	{
		this.operando1=ncol;
		this.operador=operador;
    	this.operando2=valor;
	}

	//devuelve true si el registro cumple una condicion definida por un objeto criterios
	static public boolean cumpleCriterios(Vector registro,Criterios criterios)
	{
		boolean cumple = false;
		
		//recogemos la columna del operando
		int col_operando1 = criterios.operando1;
		
		try{
			// An out-of-range column, or a null field value whose equals call throws, makes the
			// row not match instead of failing.
			if( 0<= col_operando1 && col_operando1<registro.size() )
			{
				//recogemos el valor del campo operando1
				Object valor_operando1 = registro.elementAt(col_operando1);
		
				//comprobamos si cumple el criterio
				int operador = criterios.operador;
				
				Object operando2 = criterios.operando2;
				switch(operador)
				{
					case OP_IGUAL:
						cumple = valor_operando1.equals(operando2);
						break;
				}
			}
		}
		catch(Exception ex)
		{
			//no podemos aplicar el criterio al registro cumple se mantiene falso
		}
		return cumple;
	}
}
