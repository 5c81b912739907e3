/*
 * Part of the stub server (see StubServer): the pages of one area of the app.
 */
package com.dalsavio.server;

final class StepApi {
	static void register(StubServer s) {
	}
}
