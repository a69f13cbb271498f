/*
 * Ties an id to a list of ServerVideoData entries, both stored by reference.
 */
package com.welravel.skystore.core.model.vo.server.details;

import com.welravel.skystore.core.model.vo.server.video.ServerVideoData;

import java.util.List;

@Deprecated
public class ServerTrailer {

	private String id;
	private List<ServerVideoData> videos;
	
	public ServerTrailer(String pId, List<ServerVideoData> pVideos){
		this.id = pId;
		this.videos = pVideos;
	}
	
	/**
	 * Only reflection can reach this constructor; the annotation silences the compiler's unused
	 * warning.
	 */
	@SuppressWarnings("unused")
	private ServerTrailer() {}

	public String getId() {
		return id;
	}

	public List<ServerVideoData> getVideos() {
		return videos;
	}
}
