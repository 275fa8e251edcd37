/*
 * Looks up strings for this package by integer id through one shared resource manager, which is
 * created on first use and reused for every later lookup.
 */
package com.syrorio.des.impl.dom;

import com.syrorio.rt.util.AgoRsrcMgr;

public class Resources 
{
        public static final int ERR_PARSER_OFFLINE = 0;
        private static AgoRsrcMgr m_IC = null;

        public static String getString (int id)
        {
                return getIC().getString (id);
        }

        public static AgoRsrcMgr getIC ()
        {
                if (null == m_IC)
                        m_IC = new AgoRsrcMgr ("com/syrorio/des/impl/dom/", "Resources%1.123");
                return m_IC;
        }
};
