package com.syrorio.des.impl.designer;

import java.util.Vector;

/**
 * This interface is implemented by object that contain instances of <code>AgiDesigner</code>
 */
public interface AgiDesignerContainer extends AgiDesigner
{
    /**
     * Returns the number of designers managed by this container.
     * @param includeNested INSTANCES of AgiDesignerContainer are included in this
     * count are included as one entity. If this flag is true, its children
     * will be added to the list and the returned instance, itself, will not be
     * counted.
     * @return the number of designer managed by this container.
     */
    public int getDesignerCount(boolean includeNested);

    /**
     * Returns all of the designers managed by this container including this container.
     * @param designers a vector on which to collect all the designers.
     * @param includeNestedContainers all instances of AgiDesignerContainer
     * will have their managed designers added the vector as well.
     */
    public void	getAllDesigners(Vector designers, boolean includeNestedContainers);
}
