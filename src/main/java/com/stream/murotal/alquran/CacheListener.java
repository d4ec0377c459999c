package com.stream.murotal.alquran;

/**
 * Gets a live stream's status that MetadataTask read. onError comes first when it could not be
 * read (the stream's address and one of MetadataTask's error codes); onMetadata follows with the
 * empty status then.
 */
public interface CacheListener {
	void onMetadata(StreamMetadata metadata);

	void onError(String url, int code);
}
