/*
 * Stand-in for Node of Google Play services (play-services-wearable): a device on the data
 * layer. Only the member the code calls.
 */
package com.google.android.gms.wearable;

/**
 * The real Node is an interface.
 */
public class Node {

	private final String id;

	public Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "Node{" + id + "}";
	}
}
