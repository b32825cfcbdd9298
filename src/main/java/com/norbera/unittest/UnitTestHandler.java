package com.norbera.unittest;

/**
 * Told by a UnitTest when its state or log changes (redraw) and when it has finished.
 */
public interface UnitTestHandler {
	void UnitTestUpdate();

	void UnitTestFinished(boolean success);
}
