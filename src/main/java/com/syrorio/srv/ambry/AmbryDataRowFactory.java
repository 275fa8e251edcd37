/*
 * Builds AmbryUpdateRow objects that are all bound to the same user and band descriptor given at
 * construction. One form makes empty value and presence arrays sized to the descriptor's column
 * count. The other wraps a values array the caller supplies.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.srv.security.AgUser;

public class AmbryDataRowFactory implements AgiDataRowFactory {
    public AmbryDataRowFactory( AgUser user, AgiBandDescriptor bandDescriptor )
    {
        m_user = user;
        m_bandDescriptor = bandDescriptor;
    }

    public AgiDataRow createDataRow( String rowKey ) {
        int colCount;
        Object[] values;
        boolean[] present;

        // create arrays for all the column values
        colCount = m_bandDescriptor.getColumnCount();
        // The column count is read on each call, so rows always match the descriptor's current
        // count.
        values = new Object[ colCount ];
        // Java starts every flag false, so a new row has no column marked present and every value
        // null.
        present = new boolean[ colCount ];

        return new AmbryUpdateRow( m_user,
                                m_bandDescriptor,
                                rowKey,
                                present,
                                values );
    }

    public AgiDataRow createDataRow(String rowKey, Object[] values) {
        return new AmbryUpdateRow(m_user, m_bandDescriptor, rowKey, values);
    }

    private AgUser m_user;
    private AgiBandDescriptor m_bandDescriptor;
}
