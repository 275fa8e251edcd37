package com.syrorio.des.ui.designerbase;

import com.syrorio.des.impl.codegen.AgoCodeGenerator;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.util.CompileCache;

import java.awt.Frame;

/**
 * The base of the designer windows: a subprogram that edits one object's metadata, generates
 * its code and compiles it into a compile cache. A designer opened from another one names it
 * as its owner.
 */
public abstract class AgsDesignerBase extends AgsSubprogram
{
	/** @return the designer's window, or null */
	public abstract Frame getFrame();

	/** @return the metadata of the object designed */
	public abstract AgMetaData getMetaData();

	/** @return the names of the classes the designed class extends, nearest first */
	public abstract String[] getBaseClasses();

	/** @return the designer that owns this one, or this designer when it has no owner */
	public abstract AgsDesignerBase getOwnerSubprogram();

	/** @return the code generator of the object designed, or null */
	public abstract AgoCodeGenerator getGenerator();

	/** @return the compile cache the designed object is compiled into */
	public abstract CompileCache getCompileCache();
}
