/*
 * Holds parser tables and stores them in a fixed order: a UTF signature, an int version, then the
 * action, goto and production tables, and finally the token-to-terminal array. Each table is
 * written as a short row count followed by its packed rows, and read must consume exactly what
 * write emits, in the same order. The name arrays are not part of the stream. Counts and entries
 * are written as 16-bit values, so they must fit a signed short to read back unchanged.
 */
package com.syrorio.des.impl.jp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class GrammarTables implements Serializable{

   public int[][]   m_actionTable;
   public int[][]   m_gotoTable;
   public int[][]   m_productions;
   public String[]  m_nonterminalname, m_terminalname;
   public int[]     m_terminalidbytokenid;

   public static final String    FILE_SIG       = "JPGen:GrammarTables";
   public static final int       FILE_VER_1     = 0x01000000;
   public static final int       FILE_VER       = FILE_VER_1;

   /**
    * A stored short above this marks a run of zeros that is value - REP_ZERO entries long, so
    * nonzero entries must not exceed 9999.
    */
   public static final int       REP_ZERO       = 9999;

   public void write(DataOutputStream dos) throws IOException{
      dos.writeUTF(FILE_SIG);
      dos.writeInt(FILE_VER);

      int length   = m_actionTable.length;
      dos.writeShort(length);
      for(int ii = 0; ii < length; ii++){
         writeArray(m_actionTable[ii], dos);}

      length = m_gotoTable.length;
      dos.writeShort(length);
      for(int ii = 0; ii < length; ii++){
         writeArray(m_gotoTable[ii], dos);}

      length = m_productions.length;
      dos.writeShort(length);
      for(int ii = 0; ii < length; ii++){
         writeArray(m_productions[ii], dos);}

      writeArray(m_terminalidbytokenid, dos);}

   /**
    * Zeros are counted and flushed as one marker, either before the next nonzero entry or at the
    * end: [5,0,0,0,7] is written as 5, 5, 10002, 7. A null array is written as length 0.
    */
   public void writeArray(int[] array, DataOutputStream dos) throws IOException{
      int count   = 0;
      int length   = (array == null) ? 0 : array.length;
      int data;
      dos.writeShort(length);
      for(int ii = 0; ii < length; ii++){
         data = array[ii];
         if(data == 0)
            ++count;
         else{
            if(count > 0){
               dos.writeShort(count + REP_ZERO);
               count = 0;}
            dos.writeShort(data);}}
      if(count > 0){
         dos.writeShort(count + REP_ZERO);}}

   public void read(DataInputStream dis) throws IOException{
      if(!dis.readUTF().equals(FILE_SIG))
         throw new IOException("Invalid Table File Signature");

      if(dis.readInt() != FILE_VER)
         throw new IOException("Invalid Table File Version (file is too new)");

      int length   = dis.readShort();
      m_actionTable = new int[length][];
      for(int ii = 0; ii < length; ii++)
         m_actionTable[ii] = readArray(dis);

      length         = dis.readShort();
      m_gotoTable = new int[length][];
      for(int ii = 0; ii < length; ii++)
         m_gotoTable[ii] = readArray(dis);

      length         = dis.readShort();
      m_productions  = new int[length][];
      for(int ii = 0; ii < length; ii++)
         m_productions[ii] = readArray(dis);

      m_terminalidbytokenid = readArray(dis);}

   /**
    * A marker only advances ii because a new int array is already zero-filled, so the marker 10002
    * skips three slots. An array that was written as null reads back as an empty array.
    */
   public int[] readArray(DataInputStream dis) throws IOException{
      int num         = dis.readShort();
      int array[]= new int[num];
      int ii         = 0, data;
      while(ii < num){
         data = dis.readShort();
         if(data > REP_ZERO)
            ii += data-REP_ZERO;
         else
            array[ii++] = data;}
      return array;}

}
