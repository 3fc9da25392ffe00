/*
 * Single-method callback that passes one int to its implementer.
 */
package com.vi.fragment;

public interface FragmentOnCallback {
	void onSetTabCnt(int num);
}
