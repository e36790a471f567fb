/*
 * Flash chip types, each mapped by getJennicId to a one-byte id; Unknown maps to 0x7e.
 */
package ishell.device.jennic;

public enum FlashType {
    
	STM25P10A,
	SST25VF010A,
	Atmel25F512,
	Unknown;
        
    public final byte getJennicId(){
    	switch(this){
    		case STM25P10A:
    			return (byte)0x00;
    		case SST25VF010A:
    			return (byte)0x01;
    		case Atmel25F512:
    			return (byte)0x02;
    		default:
    			return (byte)0x7e;
    	}
    }
}
