/*
 * Climbs a designer's getContainer chain recursively and returns the outermost container, or null
 * for a null designer or for an uncontained designer that is not itself a container.
 */
package com.syrorio.des.impl.designer;

public class AgoContainerUtil
{

    public static AgiDesignerContainer getTopLevelContainer(AgiDesigner d)
    {
        AgiDesigner c;
        if ((d instanceof AgiDesigner) == false) return null;
        c = d;
        AgiDesignerContainer container = c.getContainer();
        if (container == null) {
            if (c instanceof AgiDesignerContainer) return (AgiDesignerContainer)c;
            return null;
        }
        else return getTopLevelContainer(container);
    }

}  // End Of AgoContainerUtil
