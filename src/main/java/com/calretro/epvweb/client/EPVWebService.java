/*
 * GWT RPC interface through which the client asks for a study's XML descriptor.
 */
package com.calretro.epvweb.client;

import com.google.gwt.user.client.rpc.RemoteService;

public interface EPVWebService extends RemoteService
{
	String getStudyDescriptor(String studyid, String userid);
}
