/*
 * Contract for a container that gathers blocks and writes HTML around them: container begin, then
 * begin and end for each block, then container end.
 */
package com.syrorio.shr.page;

import java.io.IOException;
import java.io.Writer;

public interface AgiPageContainer 
{
	public void addBlock(AgpBlock block);
	
	public void generateContainerBeginHTML(String container_namespace, Writer writer) throws IOException;
	
	public AgpBlock nextBlock();
	
	public void generateBlockBeginHTML(AgpBlock block, String block_namespace, Writer writer) throws IOException;
	
	public void generateBlockEndHTML(AgpBlock block, String block_namespace, Writer writer) throws IOException;
	
	public void generateContainerEndHTML(String container_namespace, Writer writer) throws IOException;
}
