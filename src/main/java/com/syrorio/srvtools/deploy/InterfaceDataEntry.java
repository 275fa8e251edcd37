package com.syrorio.srvtools.deploy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the data structure which will hold the names of the stub files which
 * have been already generated
 */
class InterfaceDataEntry implements Serializable {

    /* returned when no stubs have been recorded */
    private static List EMPTY_LIST = new ArrayList();
    
    /* private members */
    private String m_root;
    private List m_stubs;
    
    /**
     * constructor
     * @param root the classpath entry (jar or dir)
     */
    InterfaceDataEntry(String root) {
        m_root = root;
    }
    
    /**
     * get the root
     * @return the root
     */
    String getRoot() {
        return m_root;
    }
    
    /**
     * add the list of passed in stub files to the object
     * @param classes
     */
    void addStubClassFileNames(List classes) {
        // The first list is kept by reference, not copied, so later additions also change the
        // caller's list.
        if ( m_stubs == null ) {
            m_stubs = classes;
        } else {
            m_stubs.addAll(classes);
        }
    }
       
    /** 
     * gets the stubs
     */
    List getStubFileNames() {
        if (m_stubs == null) {
            // The shared empty list must not be modified by callers; adding to it would affect
            // every entry without stubs.
            return EMPTY_LIST;
        }
        return m_stubs;
    }

    /**
     * reads the object from a input stream
     * @param ois the input stream
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     */
    private void readObject(ObjectInputStream ois) throws java.io.IOException, java.lang.ClassNotFoundException 
    {
        // Must read in the same order writeObject writes: root, count, then each name.
        m_root = (String)ois.readObject();
        
        int size = ois.readInt();

        if (0 == size) {
            return;
        }
  
        // Left null for a zero count, so getStubFileNames returns the shared empty list.
        m_stubs = new ArrayList();
        
        for (int i=0; i<size; i++) {
            String filename = (String)ois.readObject();
            m_stubs.add(filename);            
        }
    }
    
    /**
     * writes the object to an output stream
     * @param oos the output stream
     * @exception java.io.IOException
     */
    private void writeObject(ObjectOutputStream oos) throws java.io.IOException {
        oos.writeObject(m_root);

        // A null list is written as a zero count, matching readObject's empty case.
        int size = 0;
        if (null != m_stubs) {
            size = m_stubs.size();
        }

        oos.writeInt(size);      
        //nothing more to write for an empty list
        if (0 == size) {
            return;
        }
        for (int i=0; i<size; i++) {
            oos.writeObject(m_stubs.get(i));
        }
    }

}
