/*
 * Maps named fixed-width integer fields onto offsets in a byte array, and reads or writes them
 * big-endian. A layout is built in one of two ways: setMapping places a field at an explicit
 * offset, while addMapping packs fields one after another and grows size. setup then allocates an
 * array of exactly that size; an array can also be passed in or set directly. get and set look up
 * the name, then go through readByte and writeByte, which throw if there is no array or the index
 * is at or past its length. orderedNames sorts names by offset for copying layouts and for
 * toDebugString.
 */
package ishell.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

public class ByteArrayMapper
{
	/**
	 * Each constant fixes a field width: Bool and the 8-bit types take one byte, the 16-bit types
	 * two, and the 32-bit types four.
	 */
	public static enum Type{
		Bool, Int8, Int16, Int32, Uint8, Uint16, Uint32;
	}
	
	/**
	 * Stays null until a constructor, setup or setArray supplies it; until then every get or set
	 * throws.
	 */
	private byte[]		array = null;
	private HashMap<String, MappingEntry>	mappings = new HashMap<String, ByteArrayMapper.MappingEntry>();
	/**
	 * Next free offset for addMapping and the length setup allocates; setMapping does not change
	 * it.
	 */
	private int			size;
	
	private static class MappingEntry{
		int offset;
		Type type;
		MappingEntry(int offset, Type type){this.offset = offset; this.type = type;}
		@Override public String toString(){return "["+offset+"]: "+type;}
	}
	
	public ByteArrayMapper()
	{
		this.size = 0;
	}
	
	public ByteArrayMapper(byte[] array)
	{
		this.array = array;
		this.size = 0;
	}
	
	/**
	 * The offset is not checked against size or against other fields, so fields placed here may
	 * overlap.
	 */
	public void setMapping(int offset, Type type, String name) throws Exception
	{
		if(mappings.containsKey(name)) throw new Exception("Name already present: "+name);
		mappings.put(name, new MappingEntry(offset, type));
	}
	
	// addMapping one deduces the offset from by cumulating the sizes of the primitives added.
	public void addMapping(Type type, String name)
	{
		// The width is added to the current end: adding Bool, Int16 and Int32 in turn gives them
		// offsets 0, 1 and 3 and leaves size at 7.
		int end = this.size;
		if (type == Type.Bool || type == Type.Int8 || type == Type.Uint8){
			end += 1;
		} else if(type == Type.Int16 || type == Type.Uint16){
			end += 2;
		} else if(type == Type.Int32 || type == Type.Uint32){
			end += 4;
		}
		try{
			setMapping(this.size, type, name);
		} catch(Exception e){
			// a duplicate name reaches the caller unchanged
			throw rethrowUnchecked(e);
		}
		// size advances only after the name was accepted, so a rejected duplicate leaves the
		// layout unchanged.
		this.size = end;
	}
	
	public void addMapping(ByteArrayMapper mapper)
	{
		// Copies another mapper's fields in offset order and repacks them after this mapper's
		// current size, keeping their types but not their offsets.
		for(String name : (LinkedList<String>)mapper.orderedNames()){
			addMapping(mapper.mappings.get(name).type, name);
		}
	}
	
	private byte readByte(int index) throws Exception
	{
		if(array == null) throw new Exception("No array available");
		if(index >= array.length) throw new Exception("ArrayIndexOutOfBounds "+index+">="+array.length);
		return array[index];
	}
	
	private void writeByte(int index, int value) throws Exception
	{
		if(array == null) throw new Exception("No array available");
		if(index >= array.length) throw new Exception("ArrayIndexOutOfBounds "+index+">="+array.length);
		// Only the low eight bits of value are stored.
		array[index] = (byte) (0xFF & value);
	}

	public int get(String name) throws Exception
	{
		MappingEntry e = mappings.get(name);
		if(e == null) throw new Exception("Unknown name : "+name);
		// Only bit 0 of the stored byte counts.
		if(e.type == Type.Bool){
				return (readByte(e.offset) & 0x01);
		} else if(e.type == Type.Int8 ){
				// The byte is sign-extended, so 0xFF reads as -1.
				return readByte(e.offset);
		} else if(e.type == Type.Int16){
				// Bytes are combined high byte first, then narrowed to short to recover the sign:
				// 0xFF, 0xFE gives 0xFFFE, which the cast turns into -2.
				return (short) (((0xFF & readByte(e.offset)) << 8) + (0xFF & readByte(e.offset+1)));
		} else if(e.type == Type.Int32 ){
				return ((0xFF & readByte(e.offset)) << 24) + ((0xFF & readByte(e.offset+1)) << 16) + ((0xFF & readByte(e.offset+2)) << 8) + (0xFF & readByte(e.offset+3));
		} else if(e.type == Type.Uint8 ){
				return (readByte(e.offset) & 0xFF);
		} else if(e.type == Type.Uint16){
				// Same combination without the cast, so 0xFF, 0xFE reads as 65534.
				return (((0xFF & readByte(e.offset)) << 8) + (0xFF & readByte(e.offset+1)));
		} else if(e.type == Type.Uint32 ){
				// Computed exactly as for Int32, so the returned int carries the same bits.
				return ((0xFF & readByte(e.offset)) << 24) + ((0xFF & readByte(e.offset+1)) << 16) + ((0xFF & readByte(e.offset+2)) << 8) + (0xFF & readByte(e.offset+3));
		} else throw new Exception("Unknown type: "+e.type);
	}
	
	public void set(String name, int value) throws Exception
	{
		MappingEntry e = mappings.get(name);
		if(e == null) throw new Exception("Unknown name : "+name);
		if(e.type == Type.Bool){
			// Any nonzero value is stored as 1.
			writeByte(e.offset, (value != 0) ? 1 : 0);
		} else if(e.type == Type.Int8 || e.type == Type.Uint8){
			writeByte(e.offset, value);
		} else if(e.type == Type.Int16 || e.type == Type.Uint16){
			// High byte first, matching get: 300 (0x012C) is written as 0x01 then 0x2C, since
			// writeByte keeps only the low eight bits of each shift.
			writeByte(e.offset, value >> 8 );
			writeByte(e.offset+1, value );
		} else if(e.type == Type.Int32 || e.type == Type.Uint32){
			writeByte(e.offset, value >> 24);
			writeByte(e.offset+1, value >> 16);
			writeByte(e.offset+2, value >> 8 );
			writeByte(e.offset+3, value );
		} else throw new Exception("Unknown type: "+e.type);
	}
	
	/**
	 * Keys a TreeMap by offset so names come out in ascending offset order; when two names share
	 * an offset, only one of them appears in the list.
	 */
	private LinkedList orderedNames(){
		LinkedList names = new LinkedList();
		TreeMap tm = new TreeMap();
		for(String name : this.mappings.keySet()){
			tm.put(mappings.get(name).offset, name);
		}
		for(Integer i: (Set<Integer>)tm.keySet()){
			names.addLast(tm.get(i));
		}
		return names;
	}
	
	public void setup()
	{
		// Replaces any earlier array with a zeroed one of the packed size.
		array = new byte[size];
	}
	
	public byte[] getArray()
	{
		return array;
	}
	
	public void setArray(byte[] array)
	{
		this.array = array;
	}
	
	public String toDebugString()
	{
		if(array == null) return "<null>";
		StringBuffer sb = new StringBuffer();
		LinkedList names = orderedNames(); 
		sb.append("Structure and Content:");
		for(String name: (LinkedList<String>)names){
			MappingEntry me = mappings.get(name);
			sb.append("\n");
			sb.append(me.offset);
			sb.append("\t");
			// A field lying past the array's end shows as -- instead of failing the whole dump.
			try{
				sb.append(Tools.toHexString(get(name)));
				sb.append("\t");
				sb.append(get(name));
			} catch(Exception e){sb.append("--");}
			sb.append("\t: ");
			sb.append(name);
			sb.append(" (");
			sb.append(me.type);
			sb.append(")");
		}
		sb.append("\nArray("+array.length+" bytes): "+toString());
		return sb.toString();
	}
	
	@Override
	public String toString()
	{
		return Tools.toString(getArray());
	}
	
	// lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
