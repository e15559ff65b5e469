/*
 * Wraps each long pointer returned by the JNI init and deinit calls in a G729Handle.
 */
package org.evlero.g729;

public class G729Codec {

	public static G729Handle init(){
		return new G729Handle(g729CodecJNI.pjmediaG729Init(), true);
	}
	
	public static G729Handle deinit(){
		return new G729Handle(g729CodecJNI.pjmediaCodecG729Deinit(), true);
	}
}
