/*
 * Chip variants and their header and MAC offsets. JN5121 and JN513X share values, JN513XR1
 * differs, and Unknown gets -1.
 */
package ishell.device.jennic;

public enum ChipType {
		
	JN5121, JN513X, JN513XR1, Unknown;

	
	public static int getHeaderStart(ChipType chipType) {
		
		int headerStart = -1;
	    
		if(chipType == JN5121 | chipType == JN513X) {
			headerStart = 0x24;
		} else if(chipType == JN513XR1){
			headerStart = 0x30;
		}
		
		return headerStart;
	}
	
	public static int getHeaderLength(ChipType chipType) {
		
		int headerLength = -1;
	    
		if(chipType == JN5121 | chipType == JN513X) {
			headerLength = 0x20;
		} else if(chipType == JN513XR1){
			headerLength = 0x20;
		}
		
		return headerLength;
	}
	
	/**
	 * Gives the same offsets as getHeaderStart, but a null argument throws here in the switch,
	 * while getHeaderStart returns -1.
	 */
	public static int getMacInFlashStart(ChipType chipType){
		switch(chipType){
			case JN5121:
			case JN513X:
				return 0x24;
			case JN513XR1:
				return 0x30;
			default:
				return -1;
		}
	}
}
