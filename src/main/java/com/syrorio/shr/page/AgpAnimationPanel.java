/*
 * Container whose rendering hooks write nothing: container and block begin and end emit no HTML,
 * nextBlock returns null, and block begin returns the master namespace unchanged as the block
 * namespace. Only addBlock does work, handing each block to the superclass.
 */
package com.syrorio.shr.page;

import java.io.IOException;
import java.io.PrintWriter;

public class AgpAnimationPanel extends AgpContainer
{
	static final long serialVersionUID =  1985213468590735892L;

	@Override
	public void addBlock(AgpBlock block) {
		super.addBlock(block);
	}

	@Override
	public void generateContainerBeginHTML(String container_namespace,
			PrintWriter writer) throws IOException {

	}

	@Override
	public AgpBlock nextBlock() {
		return null;
	}

	@Override
	public String generateBlockBeginHTML(AgpBlock block,
			String master_namespace, String container_namespace, PrintWriter writer)
	throws IOException {
		return master_namespace;
	}

	@Override
	public void generateBlockEndHTML(AgpBlock block, String block_namespace,
			PrintWriter page) throws IOException {
	}

	@Override
	public void generateContainerEndHTML(String container_namespace,
			PrintWriter writer) throws IOException {
	}
}
