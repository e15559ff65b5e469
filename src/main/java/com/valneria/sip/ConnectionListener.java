package com.valneria.sip;

public interface ConnectionListener {

	public void onDisconnected(String string);

	public void onError(String string);

}
