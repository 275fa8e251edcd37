/*
 * Orders CombinedKey pairs: the string part decides first, and only a tie falls back to the object
 * part, which is compared directly when Comparable and otherwise field by field through its public
 * fields.
 */
package com.syrorio.srv.ejb2.entity;

import java.lang.reflect.Field;
import java.util.Comparator;

class PvCombinedKeyComparator implements Comparator {
    public int compare(Object o1, Object o2)
    {
        if((o1 instanceof CombinedKey) && (o2 instanceof CombinedKey))
        {
            CombinedKey k1 = (CombinedKey)o1;
            CombinedKey k2 = (CombinedKey)o2;
            // For example, key2 "A" against "B" returns a negative result here, whatever key1
            // holds.
            int result = k1.key2.compareTo(k2.key2);
            if(result != 0)
                return result;
            if(k1.key1 instanceof Comparable)
            {
                Comparable c1 = (Comparable)k1.key1;
                return c1.compareTo(k2.key1);
            }
            // Equal non-Comparable keys return 0 here without any reflection.
            if(k1.key1.equals(k2.key1))
                return 0;
            try
            {
                Field fields[] = k1.key1.getClass().getFields();
                int size = fields.length;
                for(int i = 0; i < size; i++)
                {
                    Field field = fields[i];
                    Object fieldValue = field.get(k1.key1);
                    // Every public field value must be Comparable; a null value throws
                    // NullPointerException while the message is being built.
                    if(!(fieldValue instanceof Comparable))
                        throw new RuntimeException((new StringBuffer()).append("Non-standard primary key type: ").append(fieldValue.getClass()).toString());
                    result = ((Comparable)fieldValue).compareTo(field.get(k2.key1));
                    if(result != 0)
                        return result;
                }

                return 0;
            }
            catch(IllegalAccessException ex)
            {
                throw new RuntimeException(ex.getMessage());
            }
        } else
        {
            // Anything other than two CombinedKey instances is rejected instead of ordered.
            throw new RuntimeException("Misuse of PvCombinedKeyComparator.");
        }
    }
}
