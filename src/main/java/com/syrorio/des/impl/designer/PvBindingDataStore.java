/*
 * Builds a tree data store of bindable columns, where each leaf's Value property holds a dotted
 * binding expression. The container constructors walk every designer in the container and give
 * each row-set descriptor with bands a node. Band nodes are added beneath it only when needed,
 * with column leaves under the band or row-set node. The band-only constructor lists one band's
 * columns directly at the root cursor. Row-set and band nodes always report that they can have
 * children; other nodes defer to the superclass.
 */
package com.syrorio.des.impl.designer;

import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiRowSetDescriptor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.Table;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class PvBindingDataStore extends PvRelationshipDataStore
{
    public PvBindingDataStore(Table pvTab, int flags, AgiDesignerContainer c)
        throws AgoException
    {
        super(pvTab, null, flags);
        addDesigners(c);
    }


    public PvBindingDataStore(Table pvTab, DataCursor parent, int flags, int stripFlagsForChildren,
                              AgiDesignerContainer c)
        throws AgoException
    {
        super(pvTab, parent, flags, stripFlagsForChildren);
        addDesigners(c);
    }


    /**
     * Builds a tree holding only the columns of the given band.
     */
    public PvBindingDataStore(AgiBandDescriptor b)
        throws AgoException
    {
        super(null, null, 0);
        // The band's own name becomes the first segment of each expression and no band segment is
        // added, and the first column is inserted after the root cursor rather than appended
        // beneath it.
        addBand(b, b.getBandName(), null, getCursor(), false);
    }


    /**
     * looks for row set descriptors inside the given designer (c) and builds a
     * treestore out of those designers
     */
    private void addDesigners(AgiDesignerContainer c)
    {
      if (c == null)
        return;

      // The container is added first so that it is checked alongside every designer that
      // getAllDesigners collects into the same vector.
      Vector v = new Vector();
      v.addElement(c);
      c.getAllDesigners(v, true);
      DataCursor cursor = null;

      for (Enumeration e = v.elements(); e.hasMoreElements(); )
      {
        Object o = e.nextElement();
        if (!(o instanceof AgiRowSetDescriptor))
          continue;

        AgiRowSetDescriptor d = (AgiRowSetDescriptor)o;

        Enumeration bands = d.getBandDescriptors();
        if (bands == null || !bands.hasMoreElements())
          continue;
        try
        {
          // The first row-set node is appended under the root, and later ones are inserted as
          // siblings; this works because the band loop always returns the cursor to the row-set
          // node.
          if (cursor == null)
          {
            cursor = getCursor();
            cursor.appendChild();
          }
          else
            cursor.insertAfter();
        }
        catch (Exception ex)
        {
          Assert.exception(ex, "TreeDataStore shouldn't throw.");
        }

        String rowSetName = d.getRowSetName();
        cursor.setProperty("Name", rowSetName);
        cursor.setProperty("Type", "RowSetDescriptor");
        // The default control image is set first and replaced only when the descriptor supplies
        // its own image.
        cursor.setProperty("Image", DesImplResources.getImage(DesImplResources.ControlName));
        Image image = d.getRowSetImage();
        if (image != null)
          cursor.setProperty("Image", image);

        // If only 1 band and it's null, then don't draw the descriptor level.
        boolean singleBand = true;
        while (bands.hasMoreElements())
        {
          AgiBandDescriptor band = (AgiBandDescriptor)bands.nextElement();
          String bandName = band.getBandName();

          // Add a band level unless this is a single unnamed band.
          if (bands.hasMoreElements() || !Misc.emptyString(bandName) || !singleBand)
          {
            // Once any band gets a node, every later band gets one too, even an unnamed last band;
            // for example, bands "A" then unnamed yield two band nodes, while a lone unnamed band
            // yields none.
            singleBand = false;
            try
            {
              cursor.appendChild();
            }
            catch (Exception ex)
            {
              Assert.exception(ex, "TreeDataStore shouldn't throw.");
            }
            cursor.setProperty("Name", bandName);
            cursor.setProperty("Type", "BandDescriptor");
            cursor.setProperty("Image", DesImplResources.getImage(DesImplResources.BandName));
          }

          // A single unnamed band is left out of the expression, so columns bind as
          // "rowSet.column".
          if (singleBand)
            bandName = null;

          // The columns become children of the current node, which is the band node when one was
          // just made and the row-set node otherwise.
          addBand(band, rowSetName, bandName, cursor, true);
          int n = band.getColumnCount();
          // addBand moves the cursor down only when it adds columns, so a band with no columns
          // needs no step back; the second gotoParent leaves the band node.
          if (n > 0)
            cursor.gotoParent();
          if (!singleBand)
            cursor.gotoParent();
        }
      }
    }


  /**
   * Adds the columns of the given band as children of the root cursor.
   */
  public void addBand(AgiBandDescriptor band, String rowSetName, String bandName)
  {
    addBand(band, rowSetName, bandName, getCursor(), true);
  }


  private void addBand(AgiBandDescriptor band, String rowSetName, String bandName, DataCursor cursor, boolean firstColumnChild)
    {
        int n = band.getColumnCount();
        for (int i = 0; i < n; i++)
        {
            String colName = band.getColumnName(i);
            try
            {
              // With firstColumnChild false, the first column becomes a sibling after the current
              // cursor rather than its child.
              if (i == 0 && firstColumnChild)
                cursor.appendChild();
              else
                cursor.insertAfter();
            }
            catch (Exception ex)
            {
                // No way.  It was a TreeDataStore.
                Assert.exception(ex, "TreeDataStore shouldn't throw.");
            }

            cursor.setProperty("Name", colName);
                // Pass band descriptor for each column cursor
            cursor.setProperty("BandDescriptor", band);
            cursor.setProperty("Image", DesImplResources.getImage(DesImplResources.ColumnName));
            cursor.setProperty("Type", "DesignerField");

            // For example, row set "orders", band "lines" and column "qty" give
            // "orders.lines.qty", and a null band name gives "orders.qty".
            String expr = rowSetName + ".";
            if (bandName != null)
                expr += bandName + ".";
            expr += colName;
            cursor.setProperty("Value", expr);


        }

  }


  public boolean allowsChildren(DataCursor cursor)
  {
    Object type = cursor.getProperty("Type");
    if ("RowSetDescriptor".equals(type) || "BandDescriptor".equals(type))
      return true;

    return super.allowsChildren(cursor);
  }

}
