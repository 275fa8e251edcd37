package com.syrorio.shr.page;

import java.io.IOException;
import java.io.Writer;

/**
 * An AgpToolPanel is a 'Blocks' container that generates no HTML of its own
 * around the blocks it holds.
 */

public class AgpToolPanel extends AgpContainer
{
	/** Version ID for de/serialization */
	static final long serialVersionUID = 7193741960942537978L;


	public void addBlock( AgpBlock block )
	{
		super.addBlock( block );
	}

	/**
	 * Empty on purpose: the panel emits no wrapper HTML around its blocks.
	 */
	public void generateContainerBeginHTML( String container_namespace, Writer writer )
		throws IOException
	{
	}

	public AgpBlock nextBlock()
	{
		// Always returns null, so this container reports no next block.
		return null;
	}

	public String generateBlockBeginHTML( AgpBlock block, String master_namespace, String namespace, Writer writer )
		throws IOException
	{
		// Blocks render in the master namespace; no namespace of their own is created.
		return master_namespace;
	}

	public void generateBlockEndHTML( AgpBlock block, String block_namespace, Writer writer )
		throws IOException
	{
	}

	public void generateContainerEndHTML( String container_namespace, Writer writer )
		throws IOException
	{
	}
}
