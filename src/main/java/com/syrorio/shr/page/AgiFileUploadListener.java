package com.syrorio.shr.page;

import java.util.EventListener;

/**
 * Interface for listening for file upload requests. 
 * 
 */
public interface AgiFileUploadListener extends EventListener 
{
	/**
	 * This event is triggered once uploading of an uploadable file has completed.
	 * 
	 */
	public void fileUploaded(AgpFileUploadEvent fue);
}
