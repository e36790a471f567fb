package ishell.device.jennic;

import java.nio.ByteBuffer;

public final class PacketBytes {
	
	// Returns the int in little-endian byte order
	public static byte[] toBytes(int i) {
	    	// 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	    	final ByteBuffer buffer = ByteBuffer.allocate(4);
	    	byte[] bytes = buffer.putInt(i).array();
	    	
	    	byte[] result = new byte[bytes.length];
	    	
	    	for(int index = 0; index < result.length; index++) {
	    	    result[index] = bytes[bytes.length - 1 - index];
	    	}
	    	
	    	return result;
	    
	}
	
	// Opcode 0x0b, 4-byte address, low 2 bytes of the length
	public static byte[] buildCommand(int address, int length){
		byte[] command = new byte[7];
		command[0] = (byte)0x0b;
		System.arraycopy(toBytes(address), 0, command, 1, 4);
		// Only the two least significant length bytes are sent, so lengths above 0xFFFF are cut
		// off.
		System.arraycopy(toBytes(length), 0, command, 5, 2);

		return command;
	}
	
	// XOR over length bytes from offset
	public static byte checksum(byte[] bytes, int offset, int length){
		// A length of 0 gives 0x00.
		byte check = 0x00;
		
		for(int index = 0; index < length; index++)
			check ^= bytes[offset + index];
		
		return check;
	}
}
