/*
 * Static helpers for the expression tree classes: byte counts for strings written with
 * DataOutputStream.writeUTF, lookup tables from token ids to precedence levels and between type
 * codes, and a decoder that rebuilds a TreeExpression from serialized bytes. The decoder reads a
 * versioned header. For each node it then reads a parent flag, a parent index, a token id and a
 * payload specific to that token, and builds the node through the matching init factory. Each
 * node's getLength is subtracted from the remaining byte count, so every node class must report
 * exactly the bytes it occupies in the stream.
 */
package com.syrorio.rts.expreval;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * ExpUtil includes helper functions
 */
public final class ExpUtil
{

	/**
	 * Compute the length of a UTF string
	 * @param  s   string
	 * @return int value
	 */
    static int getUTFLength(String s)
    {
        // Counts bytes in the modified UTF-8 form that writeUTF uses, without the two-byte length
        // prefix writeUTF adds.
        int strlen;
        int sum;
        int i;

        strlen = s.length();
        for (sum = 0, i = 0; i < strlen; i++)
        {
            int c = s.charAt(i);

            // Only 0x0001-0x007F take one byte; the NUL char falls to the two-byte branch, as in
            // modified UTF-8. Example: "aé€" gives 1 + 2 + 3 = 6.
            if ((c >= 0x0001) && (c <= 0x007F))
            {
                sum++;
            }
            else if (c > 0x07FF)
            {
                // Surrogate halves are counted separately here, so a supplementary character costs
                // 6 bytes.
                sum += 3;
            }
            else
            {
                sum += 2;
            }
        }

        return sum;
    }

	/**
	 * Get the precedence of the specified token
	 * @param token_id
	 * @return int
	 */
	public static int getPrecedence(int token_id)
	{
		// Ids not listed keep level 0. For example, 540 gives 3, 2060 gives 7, 6540 gives 5 and
		// 6520 gives 6.
		int prec = 0;
		switch (token_id)
		{
			case 500:
			case 520:
				prec = 1;
				break;
			case 540:
				prec = 3;
				break;
			case 2060:
				prec = 7;
				break;
			case 4000:
			case 4020:
			case 4040:
			case 4060:
			case 4080:
			case 4100:
			case 4120:
			case 4140:
			case 4160:
			case 4180:
			case 4200:
			case 4220:
			case 4240:
			case 4260:
			case 4280:
			case 4300:
			case 4320:
			case 4340:
			case 4360:
			case 4380:
			case 4400:
			case 4420:
			case 4440:
			case 4460:
			case 4480:
			case 4500:
			case 4520:
			case 4540:
			case 4560:
			case 4580:
			case 4600:
			case 4620:
			case 4640:
			case 4660:
			case 4680:
			case 4700:
			case 4720:
			case 4740:
			case 4760:
			case 4780:
			case 4800:
			case 4820:
			case 4840:
			case 4860:
			case 4880:
			case 4900:
			case 4920:
			case 4940:
			case 4960:
			case 4980:
			case 5020:
			case 5040:
			case 6260:
				prec = 2;
				break;
			case 5060:
			case 5100:
			case 5120:
			case 5140:
			case 5160:
			case 5180:
			case 5190:
			case 5200:
			case 5220:
			case 5240:
			case 5500:
			case 5520:
			case 5720:
			case 5800:
			case 6240:
			case 6270:
			case 6280:
			case 6290:
				prec = 4;
				break;
			case 6520:
			case 6580:
			case 6600:
			case 6680:
			case 6700:
				prec = 6;
				break;
			case 6540:
			case 6560:
			case 6720:
			case 6740:
			case 6760:
			case 6780:
				prec = 5;
				break;
			default:
				break;
		}
		return prec;
	}

	/**
	 * Get the native type for the specified java type
	 * @param  c
	 * @return int
	 */ 
	public static int getNativeType(char  c)
	{
		int result;

		// Several chars share a code: 'S' and 'c' give 0; 's', 'i' and 'B' give 5; 'z', 'Z' and
		// 'y' give 8; any unlisted char gives 12.
		switch (c)
		{
			case 'S':
			case 'c':
				result = 0;
				break;

			case 'd':
				result = 1;
				break;

			case 'f':
				result = 2;
				break;

			case 'N':
				result = 3;
				break;

			case 'l':
				result = 4;
				break;

			case 's':
			case 'i':
			case 'B':
				result = 5;
				break;

			case 'b':
				result = 6;
				break;

			case 'U':
				result = 7;
				break;

			case 'T':
				result = 10;
				break;

			case 't':
				result = 9;
				break;

			case 'z':
			case 'Z':
			case 'y':
				result = 8;
				break;

			case 'D':
				result = 11;
				break;

			default:
				result = 12;
				break;
		}
		return result;
	}

	/**
	 * Get the java type for the specified native type
	 * @param  native_type
	 * @return char
	 */ 
	public static char getJavaType(int native_type)
	{
		char result;
		// Reverses getNativeType for codes 0-11 with one char per shared code, so a round trip
		// turns 'c' into 'S', 's' or 'B' into 'i', and 'z' or 'Z' into 'y'. Code 12 and any other
		// code give 'X'.
		switch (native_type)
		{
			case 8:
				result = 'y';
				break;

			case 1:
				result = 'd';
				break;

            case 0:
				result = 'S';
                break;

			case 2:
				result = 'f';
				break;

			case 5:
				result = 'i';
				break;

			case 6:
				result = 'b';
				break;

			case 11:
				result = 'D';
				break;

			case 4:
				result = 'l';
				break;

			case 3:
				result = 'N';
				break;

			case 7:
				result = 'U';
				break;

			case 10:
				result = 'T';
				break;

			case 9:
				result = 't';
				break;

			default:
				result = 'X';
				break;
		}
		return result;
	}

	/**
	 * Build the tree-like expression represented by a byte array
	 * @param  source
	 * @return TreeExpression
	 */ 
	protected static TreeExpression buildTreeExpression( byte source[] ) throws IOException
	{
		short i, ipar, itoken;
		int icont;
		String	name = null, database = null, table = null, format = null;
		int type = 0, seq = 0;
		boolean isaggr = false; 
		int ordinal = 0;
		TreeExpression tree = null, parent;
		ByteArrayInputStream bstream = new ByteArrayInputStream( source );
		DataInputStream stream = new DataInputStream( bstream );

		// Slot k holds the node most recently placed at parent index k; slot 0 is the root that is
		// returned.
		Vector<TreeExpression> vtrees = new Vector<TreeExpression>( 20, 10 ) ; 
		
		// the header format depends on the stream version
		i = stream.readShort();
		// Subtracting 6 or 4 removes the header's own bytes (version 2 plus int 4, or version 2
		// plus unsigned short 2), leaving icont as the count of node bytes.
		if( i >= 0x0004 ) {
			icont = stream.readInt();
			icont = icont - 6;
		} else {
			icont = stream.readUnsignedShort();
			icont = icont - 4;
		}

		// The loop ends only when the getLength subtractions reach zero or below, so a size
		// mismatch in any node class misaligns every later read, or ends in EOFException.
		while( icont > 0 )	{
			// read parents
			byte cparent = stream.readByte();
			// These are read for every node, including the first, whose values are then ignored.
			ipar = stream.readShort();

			// read operator's id
			itoken = stream.readShort();			

			switch( itoken )
			{
				case 0:
				case 20:
				case 30:
				case 40:
				case 60:
				case 80:
				case 100:
				case 120:
				case 140:
				case 160:
				case 180:
				case 200:
					// Fields come in a fixed order, and ordinal is read even when the aggregate
					// flag is false, though it is applied only when the flag is true.
					name = stream.readUTF();
					type = stream.readInt();
					seq = stream.readInt();
					isaggr = stream.readBoolean();
					database = stream.readUTF();
					ordinal = stream.readInt();
					table = stream.readUTF();
					tree = ExprName.init( null, name, itoken, type, seq, database, table );
					if( isaggr ) {
						((ExprName)tree).setAggr();
						((ExprName)tree).setOrdinal( ordinal );
					}
					break;

				case 400:
					format = stream.readUTF();
					// The true argument stores the text exactly as read, without the escaping that
					// init(String) applies.
					tree = ExprConstantString.init( format, true );
					break;

				case 360:
					seq = stream.readInt();
					tree = ExprConstantInt.init( seq );
					break;

				case 320:
					double dvalue = stream.readDouble();
					tree = ExprConstantDouble.init( dvalue );
					break;

				case 420:
					boolean bvalue = stream.readBoolean();
					tree = ExprConstantBool.init( bvalue );
					break;

				case 380:
					long lvalue = stream.readLong();
					tree = ExprConstantLong.init( lvalue );
					break;

				case 480:
					format = stream.readUTF();
					// valueOf accepts the text produced by toString and throws
					// IllegalArgumentException on other forms; the Time and Timestamp branches
					// behave the same way.
					Date dtvalue = Date.valueOf( format );
					tree = ExprConstantDate.init( dtvalue );
					break;

				case 440:
					format = stream.readUTF();
					Time ttvalue = Time.valueOf( format );
					tree = ExprConstantTime.init( ttvalue );
					break;

				case 460:
					format = stream.readUTF();
					Timestamp stvalue = Timestamp.valueOf( format );
					tree = ExprConstantDateTime.init( stvalue );
					break;

				case 340:
					format = stream.readUTF();
					BigDecimal decvalue = new BigDecimal( format );
					tree = ExprConstantDecimal.init( decvalue );
					break;

				case 5260:
				case 5280:
				case 5300:
				case 5320:
				case 5340:
				case 5360:
				case 5380:
				case 5400:
					// An unsigned short count precedes the elements, and the token fixes their
					// kind; a count of 0 gives an empty array.
					int sub_count = stream.readUnsignedShort();
					Object[] sub_list = new Object[sub_count];
					Object sub = null;
					for( int j = 0; j < sub_count; j++ ) {
						switch( itoken ) 
						{
							case 5280:
								sub = stream.readUTF();
								break;		
						
							case 5300:
								sub = new Integer( stream.readInt() );
								break;		
						
							case 5260:
								sub = new Double( stream.readDouble() );
								break;		
					
							case 5400:
								sub = Date.valueOf( stream.readUTF() );
								break;		
						
							case 5380:
								sub = Timestamp.valueOf( stream.readUTF() );
								break;		
					
							case 5360:
								sub = Time.valueOf( stream.readUTF() );
								break;		
					
							case 5320:
								sub = new Long( stream.readLong() );
								break;		
					
							case 5340:
								sub = new BigDecimal( stream.readUTF() );
								break;		
						}
						sub_list[j] = sub;
					}			
					tree = ExprListArray.init( itoken, sub_list );
					break;

				case 6020:
					// Reads flag, band and flag in the order ExprAggr.writePersistent writes them.
					boolean forReportOnly = stream.readBoolean();
					format = stream.readUTF();
					boolean countStar = stream.readBoolean();
					tree = ExprAggr.init( forReportOnly, format, countStar );
					
					break;

				case 7000:
				case 7020:
				case 7040:
				case 7060:
				case 7080:
				case 7100:
				case 7120:
				case 7140:
				case 7160:
				case 7180:
				case 7200:
					// The token id itself becomes the node type.
					int dtype = itoken;
					short iDesc = stream.readShort();
					tree = ExprDescribe.init( dtype, iDesc );

					break;

				case 6220:
					format = stream.readUTF();
					short colid = stream.readShort();
					tree = ExprLookup.init( format, colid );

					break;

				default:
					// Any other token has no payload.
					tree = new TreeExpression( itoken );
					break;
			}
			
			// add tree to vector
			if( tree != null ) {
				icont = icont - tree.getLength();							
				if( vtrees.size() == 0 )	{
					vtrees.addElement( tree );
				} else {
					// An index one past the last slot appends a slot and attaches the node under
					// slot ipar-1. Trace: root in slot 0; a node with ipar 1 goes to slot 1 under
					// the root; a next node with ipar 1 and flag 1 is inserted after it and takes
					// slot 1.
					if( vtrees.size() - 1 < ipar ) {
						// left tree
						vtrees.addElement( tree );
						parent = vtrees.elementAt( ipar - 1 );						
						parent.appendHead( tree );
					} else {
						// right tree
						parent = vtrees.elementAt( ipar );
						// Flag 1 places the node after the slot's current node; any other value
						// attaches it under slot ipar-1.
						if( cparent == 1 ) {
							parent.insertAfter( tree );
						} else {
							parent = vtrees.elementAt( ipar - 1 );							
							parent.appendHead( tree );
						}

						// Later nodes with the same index link relative to this node.
						vtrees.setElementAt( tree, ipar );
					}
				}
			}
		}
		stream.close();
		bstream.close();
		// When the header leaves no node bytes, vtrees is empty and elementAt(0) throws
		// ArrayIndexOutOfBoundsException.
		return vtrees.elementAt( 0 );
	}

}
